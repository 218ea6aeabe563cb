package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A watched person's status or location changed; the partner is that person.
 */
public class PartnerStatusUpdateMessageImpl extends MessageImpl {

   public PartnerStatusUpdateMessageImpl(String serviceId, Person localPerson, Person partner) {
      super(serviceId, localPerson, partner, null);
   }
}
