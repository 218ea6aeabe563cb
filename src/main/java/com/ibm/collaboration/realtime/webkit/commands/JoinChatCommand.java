/*
 * Builds the JSON command with which the page joins a conversation by id.
 */
package com.ibm.collaboration.realtime.webkit.commands;

/**
 * The page's chat/join command.
 */
public class JoinChatCommand extends SametimeCommand {

   public JoinChatCommand(String conversationId) {
      super("chat/join", "conversationId", conversationId);
   }
}
