/*
 * Stand-in for the community toolkit, which cannot be had here: status changes of watched users.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STEvent;

public class StatusEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient STWatchedUser[] watchedUsers;

   public StatusEvent(Object source, STWatchedUser[] watchedUsers) {
      super(source);
      this.watchedUsers = watchedUsers;
   }

   public STWatchedUser[] getWatchedUsers() {
      return watchedUsers;
   }
}
