/*
 * Carries the page's chat/send request, putting the conversation id and the text into the
 * command's JSON.
 */
package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's chat/send command.
 */
public class SendChatCommand extends SametimeCommand {

   public SendChatCommand(String conversationId, String text) {
      super("chat/send", "conversationId", conversationId, "text", text);
   }
}
