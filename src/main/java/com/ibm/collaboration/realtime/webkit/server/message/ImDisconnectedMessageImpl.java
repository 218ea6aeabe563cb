package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The community logged the local person out (the "disconnect" message).
 */
public class ImDisconnectedMessageImpl extends MessageImpl {

   public ImDisconnectedMessageImpl(String serviceId, Person localPerson) {
      super(serviceId, localPerson, null, null);
   }
}
