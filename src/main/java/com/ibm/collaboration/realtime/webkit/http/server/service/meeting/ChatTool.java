/*
 * Lets the meeting side send text, typed data messages and its typing state, and register
 * listeners for incoming messages and partners' typing.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * A meeting's chat: text, framed data messages and typing notices.
 */
public interface ChatTool {

   void addChatMessageListener(ChatMessageListener listener);

   void addChatTypingListener(ChatTypingListener listener);

   void removeChatMessageListener(ChatMessageListener listener);

   void removeChatTypingListener(ChatTypingListener listener);

   void sendMessage(String text);

   void sendMessage(String type, String subType, byte[] msgBytes);

   void startTyping();

   void stopTyping();
}
