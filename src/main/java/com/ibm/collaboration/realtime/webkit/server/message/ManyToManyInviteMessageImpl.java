/*
 * Extends the group-chat JSON, which already holds the persistent and encrypted flags, with the
 * meeting name; GroupChatTest expects the topic given as inviteTopic, "Plans", to arrive under
 * "meetingName".
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The partner invites the local person to a group chat.
 */
public class ManyToManyInviteMessageImpl extends ManyToManyMessageImpl {

   public ManyToManyInviteMessageImpl(String serviceId, boolean isPersistent,
         Person localPerson, Person partner, String conversationId, boolean isEncrypted,
         String meetingName) {
      super(serviceId, isPersistent, localPerson, partner, conversationId, isEncrypted);
      json.put("meetingName", meetingName);
   }
}
