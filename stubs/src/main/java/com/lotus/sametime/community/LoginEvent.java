/*
 * Stand-in for the community toolkit, which cannot be had here: a login or logout.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;

public class LoginEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient Login login;
   private final int reason;

   public LoginEvent(Object source, Login login, int reason) {
      super(source);
      this.login = login;
      this.reason = reason;
   }

   public Login getLogin() {
      return login;
   }

   /**
    * @return 0, or why a login was refused
    */
   public int getReason() {
      return reason;
   }
}
