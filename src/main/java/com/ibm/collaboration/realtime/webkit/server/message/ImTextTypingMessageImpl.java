/*
 * Adds the typing flag, boxed as a Boolean under "isTyping", to the base one-on-one JSON that
 * MessageImpl builds, so one class covers both starting and stopping typing.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The chat partner started or stopped typing.
 */
public class ImTextTypingMessageImpl extends MessageImpl {

   public ImTextTypingMessageImpl(String serviceId, Person localPerson, Person partner,
         String conversationId, boolean isTyping) {
      super(serviceId, localPerson, partner, conversationId);
      json.put("isTyping", Boolean.valueOf(isTyping));
   }
}
