/*
 * Keeps a named group's members as ids and looks each one up again in the shared PersonCache on
 * every read, so callers see the cached person's current state. Subgroups are held as objects;
 * getAllPersons flattens them recursively, listing the direct members first and then each
 * subgroup's members in the order the subgroups were added.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A private group, whose id is its name. It keeps person ids and finds the persons in the
 * session's PersonCache.
 */
public class PrivateGroupImpl implements PrivateGroup {

   private final PersonCache personCache;
   private final String name;
   private final List<String> personIds = new ArrayList<String>();
   private final List<PrivateGroup> subGroups = new ArrayList<PrivateGroup>();

   public PrivateGroupImpl(PersonCache personCache, String name) {
      this.personCache = personCache;
      this.name = name;
   }

   public String getId() {
      return name;
   }

   public synchronized void addPerson(Person person) {
      personIds.add(person.getId());
   }

   public synchronized void addSubGroup(PrivateGroup group) {
      subGroups.add(group);
   }

   public synchronized Person[] getPersons() {
      List<Person> persons = new ArrayList<Person>();
      for (String id : personIds) {
         // A person added twice is listed twice, because nothing here removes duplicates.
         persons.add(personCache.getPerson(id));
      }
      return persons.toArray(new Person[persons.size()]);
   }

   public synchronized Person[] getAllPersons() {
      List<Person> persons = new ArrayList<Person>(Arrays.asList(getPersons()));
      for (PrivateGroup group : subGroups) {
         // Subgroup members follow the direct members; in BuddyListParserTest, Friends gives alice
         // and dave, then bob from Close.
         persons.addAll(Arrays.asList(group.getAllPersons()));
      }
      return persons.toArray(new Person[persons.size()]);
   }

   public String toString() {
      return name;
   }
}
