/*
 * Stand-in for the community toolkit, which cannot be had here: a user's or group's id in a community.
 */
package com.lotus.sametime.core.types;

public class STId {
   private final String id;

   /**
    * @param communityName not kept: the stand-in has one community
    */
   public STId(String id, String communityName) {
      this.id = id;
   }

   public String getId() {
      return id;
   }

   public boolean equals(Object o) {
      return o instanceof STId && String.valueOf(id).equals(String.valueOf(((STId) o).id));
   }

   public int hashCode() {
      return String.valueOf(id).hashCode();
   }

   public String toString() {
      return id;
   }
}
