/*
 * Adds the received text under "text" to the base JSON that MessageImpl fills with the service id,
 * the persons and the conversation id.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Text from the partner of a one-on-one chat.
 */
public class ImTextReceivedMessageImpl extends MessageImpl {

   public ImTextReceivedMessageImpl(String serviceId, Person localPerson, Person partner,
         String text, String conversationId) {
      super(serviceId, localPerson, partner, conversationId);
      json.put("text", text);
   }
}
