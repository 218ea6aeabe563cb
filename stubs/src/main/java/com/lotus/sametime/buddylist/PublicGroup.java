/*
 * Stand-in for the community toolkit, which cannot be had here: a public group of the community
 * directory.
 */
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;

public class PublicGroup {
   private final STId id;
   private final String name;

   /**
    * @param description and isOpen are not kept by the stand-in
    */
   public PublicGroup(STId id, String name, String description, boolean isOpen) {
      this.id = id;
      this.name = name;
   }

   public STId getId() {
      return id;
   }

   public String getName() {
      return name;
   }
}
