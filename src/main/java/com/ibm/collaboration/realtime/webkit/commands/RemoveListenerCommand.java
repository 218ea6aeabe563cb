package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's removeListener command.
 */
public class RemoveListenerCommand extends ListenerCommand {

   /**
    * @param listenersJson a JSON array of {"name": ..., "configuration": ...} objects
    */
   public RemoveListenerCommand(String listenersJson) throws MalformedJSONMessageException {
      super("removeListener", listenersJson);
   }
}
