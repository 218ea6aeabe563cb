/*
 * Builds the JSON command that ends the chat with this conversation id.
 */
package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's chat/end command.
 */
public class EndChatCommand extends SametimeCommand {

   public EndChatCommand(String conversationId) {
      super("chat/end", "conversationId", conversationId);
   }
}
