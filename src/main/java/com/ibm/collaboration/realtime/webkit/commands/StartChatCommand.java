/*
 * Carries the page's chat/start request, putting the conversation id and the list of people to
 * invite into the command's JSON.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import java.util.List;

/**
 * The page's chat/start command.
 */
public class StartChatCommand extends SametimeCommand {

   public StartChatCommand(String conversationId, List<String> inviteList) {
      super("chat/start", "conversationId", conversationId, "inviteList", inviteList);
   }
}
