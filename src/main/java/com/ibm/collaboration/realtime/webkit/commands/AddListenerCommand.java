package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's addListener command.
 */
public class AddListenerCommand extends ListenerCommand {

   /**
    * @param listenersJson a JSON array of {"name": ..., "configuration": ...} objects
    */
   public AddListenerCommand(String listenersJson) throws MalformedJSONMessageException {
      super("addListener", listenersJson);
   }
}
