package com.ibm.collaboration.realtime.webkit.commands;

/**
 * Retrieval of the user's buddy list, which the statusupdate listener asks for.
 */
public class BuddyListCommand extends SametimeCommand {

   public BuddyListCommand() {
      super("buddyList");
   }
}
