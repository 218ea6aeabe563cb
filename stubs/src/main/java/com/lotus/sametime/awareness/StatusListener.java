/*
 * Stand-in for the community toolkit, which cannot be had here: hears status changes of the
 * users on a watch list.
 */
package com.lotus.sametime.awareness;

public interface StatusListener {

   void userStatusChanged(StatusEvent event);
}
