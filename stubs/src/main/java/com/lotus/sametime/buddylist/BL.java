/*
 * Stand-in for the community toolkit, which cannot be had here: a buddy list: groups of users.
 */
package com.lotus.sametime.buddylist;

public class BL {
   private final BLGroup[] groups;

   public BL(BLGroup[] groups) {
      this.groups = groups;
   }

   public BLGroup[] getGroups() {
      return groups;
   }
}
