package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A lookup result: type 1 when names were resolved, 2 when they failed.
 */
public interface LookupEvent {

   int getType();

   Person[] getPersons();

   String[] getFailedNames();
}
