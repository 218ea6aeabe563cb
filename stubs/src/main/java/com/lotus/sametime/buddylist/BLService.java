/*
 * Stand-in for the community toolkit, which cannot be had here: the buddy list service, which
 * answers with the list the community holds for the logged-in user.
 */
package com.lotus.sametime.buddylist;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLService {
   private final STSession session;
   private final List<BLServiceListener> listeners = new CopyOnWriteArrayList<BLServiceListener>();

   public BLService(STSession session) {
      this.session = session;
   }

   public void addBLServiceListener(BLServiceListener listener) {
      listeners.add(listener);
   }

   public void getBuddyList() {
      Community community = Community.getCommunity();
      final BLEvent event = new BLEvent(this, community.getBuddyList(community.getUserId(session)), 0);
      session.post(() -> listeners.forEach(listener -> listener.blRetrieveSucceeded(event)));
   }
}
