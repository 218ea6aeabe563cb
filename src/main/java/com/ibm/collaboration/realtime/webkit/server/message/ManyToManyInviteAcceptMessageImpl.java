package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The partner accepted or, as mtmInviteDeclineMessage, declined an invitation to a group chat.
 */
public class ManyToManyInviteAcceptMessageImpl extends ManyToManyMessageImpl {

   public ManyToManyInviteAcceptMessageImpl(String serviceId, boolean isPersistent,
         Person localPerson, Person partner, String conversationId, boolean isEncrypted) {
      super(serviceId, isPersistent, localPerson, partner, conversationId, isEncrypted);
   }
}
