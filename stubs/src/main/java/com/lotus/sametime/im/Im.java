/*
 * Stand-in for the community toolkit, which cannot be had here: an instant message between two
 * logged-in users, each side with its own Im and listeners.
 */
package com.lotus.sametime.im;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class Im {
   /** Reason of a failed open: the partner is not logged in. */
   public static final int PARTNER_NOT_LOGGED_IN = 1;

   private final STSession session;
   private final STUser partner;
   private final List<ImListener> listeners = new CopyOnWriteArrayList<ImListener>();
   private STUserInstance partnerDetails;
   /** The partner's side while open; guarded by the community's lock. */
   private Im peer;

   Im(STSession session, STUser partner) {
      this.session = session;
      this.partner = partner;
   }

   public void addImListener(ImListener listener) {
      listeners.add(listener);
   }

   public STUser getPartner() {
      return partner;
   }

   public STUserInstance getPartnerDetails() {
      return partnerDetails;
   }

   public boolean isOpen() {
      synchronized (Community.getCommunity()) {
         return peer != null;
      }
   }

   /**
    * The partner's session hears imReceived and this side imOpened, or openImFailed when either
    * user is not logged in.
    */
   public void open() {
      Community community = Community.getCommunity();
      synchronized (community) {
         String partnerId = partner.getId().getId();
         STSession partnerSession = community.getSession(partnerId);
         String myId = community.getUserId(session);
         if (partnerSession == null || myId == null) {
            tell(new ImEvent(this, null, 0, 0, null, PARTNER_NOT_LOGGED_IN), ImListener::openImFailed);
            return;
         }
         partnerDetails = community.getUserInstance(partnerId);
         peer = new Im(partnerSession, community.getUserInstance(myId));
         peer.partnerDetails = (STUserInstance) peer.partner;
         peer.peer = this;
         ((InstantMessagingService) partnerSession.getCompApi("com.lotus.sametime.im.ImComp"))
               .received(peer);
         tell(new ImEvent(this, null, 0, 0, null, 0), ImListener::imOpened);
      }
   }

   public void sendText(boolean encrypted, String text) {
      Im to = getPeer();
      if (to != null) {
         to.tell(new ImEvent(to, text, 0, 0, null, 0), ImListener::textReceived);
      }
   }

   /**
    * @param data may be null
    */
   public void sendData(boolean encrypted, int type, int subType, byte[] data) {
      Im to = getPeer();
      if (to != null) {
         to.tell(new ImEvent(to, null, type, subType, data, 0), ImListener::dataReceived);
      }
   }

   /**
    * Both sides hear imClosed.
    */
   public void close(int reason) {
      synchronized (Community.getCommunity()) {
         Im other = peer;
         if (other != null) {
            peer = null;
            other.peer = null;
            tell(new ImEvent(this, null, 0, 0, null, reason), ImListener::imClosed);
            other.tell(new ImEvent(other, null, 0, 0, null, reason), ImListener::imClosed);
         }
      }
   }

   private Im getPeer() {
      synchronized (Community.getCommunity()) {
         return peer;
      }
   }

   private void tell(final ImEvent event, final BiConsumer<ImListener, ImEvent> call) {
      session.post(() -> listeners.forEach(listener -> call.accept(listener, event)));
   }
}
