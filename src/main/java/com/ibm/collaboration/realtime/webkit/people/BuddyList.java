package com.ibm.collaboration.realtime.webkit.people;

/**
 * The user's contact list.
 */
public interface BuddyList {

   /**
    * @return the groups at the list's root
    */
   public Group[] getGroups();
}
