package com.ibm.collaboration.realtime.webkit.people;

import java.util.HashMap;
import java.util.Map;

/**
 * A session's persons by id. PersonUtil.getPerson creates a person on a miss, holding this
 * cache's lock.
 */
public class PersonCache {

   private final Map<String, Person> persons = new HashMap<String, Person>();

   /**
    * @return the cached person, or null
    */
   public synchronized Person getPerson(String id) {
      return persons.get(id);
   }

   public synchronized void addPerson(Person person) {
      persons.put(person.getId(), person);
   }
}
