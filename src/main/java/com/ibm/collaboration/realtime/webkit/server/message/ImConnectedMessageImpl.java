/*
 * The message built when the community has logged the local person in; it names only the local
 * person.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.message.ImConnectedMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The local person is logged in.
 */
public class ImConnectedMessageImpl extends MessageImpl implements ImConnectedMessage {

   public ImConnectedMessageImpl(String serviceId, Person localPerson) {
      // No partner or conversation id: the message concerns the local person alone.
      super(serviceId, localPerson, null, null);
   }
}
