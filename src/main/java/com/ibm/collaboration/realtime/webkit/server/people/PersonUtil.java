package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/**
 * Finds and makes persons: one Person per user in each PersonCache.
 */
public class PersonUtil {

   private PersonUtil() {
   }

   /**
    * @return the cached person with this contact id, created and cached on a miss
    */
   public static Person getPerson(PersonCache personCache, String contactId, String serviceId,
         String gwComm, boolean isExternal) {
      synchronized (personCache) {
         Person person = personCache.getPerson(contactId);
         if (person == null) {
            person = new PersonImpl(contactId, serviceId, gwComm, isExternal);
            personCache.addPerson(person);
         }
         return person;
      }
   }

   /**
    * @return the cached person of the community user, created and cached on a miss; the user's
    *         name becomes the display name of a person who has none but the id
    */
   public static Person getPerson(PersonCache personCache, STUser user, String serviceId) {
      PersonImpl person = (PersonImpl) getPerson(personCache, user.getId().getId(), serviceId,
            null, false);
      if (person.getDisplayName() == null || person.getDisplayName().equals(person.getId())) {
         person.setDisplayName(user.getName());
      }
      return person;
   }

   /**
    * @return the community user the person stands for
    */
   public static STUser getSTUser(PersonImpl person) {
      String name = person.getDisplayName();
      return new STUser(new STId(person.getContactId(), ""),
            name != null ? name : person.getContactId(), "");
   }

   /**
    * A person's id is its contact id.
    */
   public static String getContactId(String personId) {
      return personId;
   }
}
