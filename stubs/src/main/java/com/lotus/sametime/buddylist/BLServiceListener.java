/*
 * Stand-in for the community toolkit, which cannot be had here: hears the buddy list service's
 * answers.
 */
package com.lotus.sametime.buddylist;

public interface BLServiceListener {

   void blRetrieveSucceeded(BLEvent event);
}
