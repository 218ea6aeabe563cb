/*
 * Appends the group-chat text under "text" after the base fields and both chat flags, the same key
 * the one-on-one text message uses.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Text from the partner in a group chat.
 */
public class ManyToManyTextReceivedMessageImpl extends ManyToManyMessageImpl {

   public ManyToManyTextReceivedMessageImpl(String serviceId, boolean isPersistent,
         Person localPerson, Person partner, String conversationId, boolean isEncrypted,
         String text) {
      super(serviceId, isPersistent, localPerson, partner, conversationId, isEncrypted);
      json.put("text", text);
   }
}
