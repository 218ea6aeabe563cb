/*
 * Stand-in for the community toolkit, which cannot be had here: instant messages between
 * logged-in users. At a logout, the user's instant messages close.
 */
package com.lotus.sametime.im;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstantMessagingService {
   private final STSession session;
   private final List<ImServiceListener> listeners = new CopyOnWriteArrayList<ImServiceListener>();
   private final List<Im> ims = new CopyOnWriteArrayList<Im>();

   public InstantMessagingService(STSession session) {
      this.session = session;
      Community.getCommunity().addLogoutAction(session, () -> {
         ims.forEach(im -> im.close(0));
         ims.clear();
      });
   }

   public void addImServiceListener(ImServiceListener listener) {
      listeners.add(listener);
   }

   /**
    * @return an instant message to the partner, to be opened
    */
   public Im createIm(STUser partner) {
      Im im = new Im(session, partner);
      ims.add(im);
      return im;
   }

   void received(Im im) {
      ims.add(im);
      final ImEvent event = new ImEvent(im, null, 0, 0, null, 0);
      session.post(() -> listeners.forEach(listener -> listener.imReceived(event)));
   }
}
