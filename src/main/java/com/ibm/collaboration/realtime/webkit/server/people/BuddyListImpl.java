package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.core.types.STUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A buddy list: its root groups, in the order they were added.
 */
public class BuddyListImpl implements BuddyList {

   private final List<Group> rootGroups = new ArrayList<Group>();

   /**
    * An empty list, which BuddyListParser fills.
    */
   public BuddyListImpl(PersonCache personCache) {
   }

   /**
    * The buddy list service's list: each of its groups becomes a private root group, cached in
    * the GroupCache, and each user a cached person.
    */
   public BuddyListImpl(BL bl, PersonCache personCache, GroupCache groupCache) {
      for (BLGroup blGroup : bl.getGroups()) {
         PrivateGroupImpl group = new PrivateGroupImpl(personCache, blGroup.getName());
         for (STUser user : blGroup.getUsers()) {
            group.addPerson(PersonUtil.getPerson(personCache, user, "st1750482576"));
         }
         groupCache.addGroup(group);
         addRootGroup(group);
      }
   }

   public synchronized void addRootGroup(Group group) {
      rootGroups.add(group);
   }

   /**
    * @return true when the list holds no group
    */
   public synchronized boolean isEmpty() {
      return rootGroups.isEmpty();
   }

   public synchronized Group[] getGroups() {
      return rootGroups.toArray(new Group[rootGroups.size()]);
   }
}
