package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Hears when chat partners start and stop typing.
 */
public interface ChatTypingListener {

   void startedTyping(ChatEvent event);

   void stoppedTyping(ChatEvent event);
}
