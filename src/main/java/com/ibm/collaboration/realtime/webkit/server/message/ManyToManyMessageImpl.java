/*
 * Base for group-chat messages: once MessageImpl has written the service id, the persons and the
 * conversation id, it adds both chat flags to the shared JSON, so each subclass appends only its
 * own keys.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A message about a group chat, with the chat's two flags.
 */
public abstract class ManyToManyMessageImpl extends MessageImpl {

   protected ManyToManyMessageImpl(String serviceId, boolean isPersistent, Person localPerson,
         Person partner, String conversationId, boolean isEncrypted) {
      super(serviceId, localPerson, partner, conversationId);
      json.put("isPersistent", Boolean.valueOf(isPersistent));
      json.put("isEncrypted", Boolean.valueOf(isEncrypted));
   }
}
