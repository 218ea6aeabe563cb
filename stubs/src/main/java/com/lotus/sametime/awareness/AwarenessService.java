/*
 * Stand-in for the community toolkit, which cannot be had here: presence. A user is active (32)
 * while logged in and offline (0) otherwise.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

public class AwarenessService {
   private final STSession session;

   public AwarenessService(STSession session) {
      this.session = session;
   }

   /**
    * The stand-in's awareness is always available, so its service listeners are told nothing.
    */
   public void addAwarenessServiceListener(AwarenessServiceListener listener) {
   }

   public void removeAwarenessServiceListener(AwarenessServiceListener listener) {
   }

   public WatchList createWatchList() {
      return new WatchList(session);
   }

   public STUserStatus findUserStatus(STUser user) {
      return Community.getCommunity().getStatus(user.getId().getId());
   }
}
