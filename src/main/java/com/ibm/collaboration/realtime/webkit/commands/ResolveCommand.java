package com.ibm.collaboration.realtime.webkit.commands;

/**
 * Resolution of a user name to a person.
 */
public class ResolveCommand extends SametimeCommand {

   public ResolveCommand(String name) {
      super("resolve", "name", name);
   }
}
