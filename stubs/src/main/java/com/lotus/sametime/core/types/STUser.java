/*
 * Stand-in for the community toolkit, which cannot be had here: a community user, equal to every
 * other STUser with the same id.
 */
package com.lotus.sametime.core.types;

public class STUser {
   private final STId id;
   private final String name;

   /**
    * @param description not kept by the stand-in
    */
   public STUser(STId id, String name, String description) {
      this.id = id;
      this.name = name;
   }

   public STId getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public boolean equals(Object o) {
      return o instanceof STUser && id.equals(((STUser) o).id);
   }

   public int hashCode() {
      return id.hashCode();
   }

   public String toString() {
      return id.toString();
   }
}
