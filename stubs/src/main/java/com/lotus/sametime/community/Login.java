/*
 * Stand-in for the community toolkit, which cannot be had here: one user's login.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.types.STUserInstance;

public class Login {
   private final STUserInstance myUserInstance;

   public Login(STUserInstance myUserInstance) {
      this.myUserInstance = myUserInstance;
   }

   public STUserInstance getMyUserInstance() {
      return myUserInstance;
   }

   public String toString() {
      return String.valueOf(myUserInstance);
   }
}
