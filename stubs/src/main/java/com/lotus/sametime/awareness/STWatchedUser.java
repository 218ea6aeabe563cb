/*
 * Stand-in for the community toolkit, which cannot be had here: a watched user with a status.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

public class STWatchedUser extends STUser {
   private final STUserStatus status;

   public STWatchedUser(STUser user, STUserStatus status) {
      super(user.getId(), user.getName(), "");
      this.status = status;
   }

   public STUserStatus getStatus() {
      return status;
   }
}
