/*
 * Stand-in for the community toolkit, which cannot be had here: hears logins and logouts.
 */
package com.lotus.sametime.community;

public interface LoginListener {

   void loggedIn(LoginEvent event);

   /**
    * Also told when a login is refused; the event's reason then says why.
    */
   void loggedOut(LoginEvent event);
}
