package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Tells that the local person is logged in to the community.
 */
public interface ImConnectedMessage extends JSONIsable {

   public Person getLocalPerson();
}
