/*
 * Carries only what every group-chat message carries, the base fields and both chat flags;
 * GroupChatTest expects it as mtmTextConnectionClosed when a member ends the chat.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The local person left a group chat.
 */
public class ManyToManyTextConnectionClosedMessageImpl extends ManyToManyMessageImpl {

   public ManyToManyTextConnectionClosedMessageImpl(String serviceId, boolean isPersistent,
         Person localPerson, Person partner, String conversationId, boolean isEncrypted) {
      super(serviceId, isPersistent, localPerson, partner, conversationId, isEncrypted);
   }
}
