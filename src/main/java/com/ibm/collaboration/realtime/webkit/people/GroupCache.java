package com.ibm.collaboration.realtime.webkit.people;

import java.util.HashMap;
import java.util.Map;

/**
 * A session's groups by id, as its buddy list holds them.
 */
public class GroupCache {

   private final Map<String, Group> groups = new HashMap<String, Group>();

   public synchronized void addGroup(Group group) {
      groups.put(group.getId(), group);
   }

   /**
    * @return the cached group, or null
    */
   public synchronized Group getGroup(String id) {
      return groups.get(id);
   }
}
