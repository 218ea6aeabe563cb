package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's directoryInfo command for one person id.
 */
public class DirectoryInfoCommand extends SametimeCommand {

   public DirectoryInfoCommand(String id) {
      super("directoryInfo", "id", id);
   }
}
