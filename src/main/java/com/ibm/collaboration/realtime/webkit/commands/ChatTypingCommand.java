package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's chat/typing command.
 */
public class ChatTypingCommand extends SametimeCommand {

   /**
    * @param isTyping null when the page gave no typing status
    */
   public ChatTypingCommand(String conversationId, Boolean isTyping) {
      super("chat/typing", "conversationId", conversationId, "isTyping", isTyping);
   }
}
