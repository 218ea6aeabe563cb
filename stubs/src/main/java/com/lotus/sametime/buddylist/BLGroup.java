/*
 * Stand-in for the community toolkit, which cannot be had here: a named group of a buddy list.
 */
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STUser;

public class BLGroup {
   private final String name;
   private final STUser[] users;

   public BLGroup(String name, STUser[] users) {
      this.name = name;
      this.users = users;
   }

   public String getName() {
      return name;
   }

   public STUser[] getUsers() {
      return users;
   }
}
