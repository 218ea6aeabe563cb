/*
 * Stand-in for the community toolkit, which cannot be had here: hears instant messages that
 * partners open to this session's user.
 */
package com.lotus.sametime.im;

public interface ImServiceListener {

   /**
    * The event's Im is already open.
    */
   void imReceived(ImEvent event);
}
