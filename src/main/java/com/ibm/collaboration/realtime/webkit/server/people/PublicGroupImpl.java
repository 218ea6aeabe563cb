package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.lotus.sametime.buddylist.PublicGroup;

/**
 * A public or external group, whose id is the group's id in the community. Its members are the
 * community's to know, so it holds no persons.
 */
public class PublicGroupImpl implements Group {

   private final String name;
   private final String communityId;
   private final String id;

   public PublicGroupImpl(String name, String communityId, String id) {
      this.name = name;
      this.communityId = communityId;
      this.id = id;
   }

   public PublicGroupImpl(PublicGroup publicGroup, String communityId) {
      this(publicGroup.getName(), communityId, publicGroup.getId().getId());
   }

   public String getId() {
      return id;
   }

   public Person[] getPersons() {
      return new Person[0];
   }

   public String toString() {
      return name + " (" + communityId + ")";
   }
}
