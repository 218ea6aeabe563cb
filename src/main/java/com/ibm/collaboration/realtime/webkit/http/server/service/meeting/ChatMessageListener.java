/*
 * Receives incoming chat messages and the outcome of messages this side sends.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Hears a chat's messages.
 */
public interface ChatMessageListener {

   void messageReceived(ChatEvent event);

   void messageSendFailed(ChatEvent event);

   void messageSent(ChatEvent event);
}
