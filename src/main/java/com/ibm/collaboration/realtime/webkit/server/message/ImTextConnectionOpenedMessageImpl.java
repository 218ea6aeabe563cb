package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A one-on-one chat with the partner opened or, as textConnectionClosed, closed.
 */
public class ImTextConnectionOpenedMessageImpl extends MessageImpl {

   public ImTextConnectionOpenedMessageImpl(String serviceId, Person localPerson, Person partner,
         String conversationId) {
      super(serviceId, localPerson, partner, conversationId);
   }
}
