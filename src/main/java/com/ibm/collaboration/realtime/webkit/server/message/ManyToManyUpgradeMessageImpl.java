/*
 * Unlike the group-chat subclasses it extends MessageImpl directly, so its JSON carries the
 * encrypted flag but no persistent flag.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A one-on-one chat became a group chat.
 */
public class ManyToManyUpgradeMessageImpl extends MessageImpl {

   public ManyToManyUpgradeMessageImpl(String serviceId, Person localPerson, Person partner,
         String conversationId, boolean isEncrypted) {
      super(serviceId, localPerson, partner, conversationId);
      json.put("isEncrypted", Boolean.valueOf(isEncrypted));
   }
}
