/*
 * Stand-in for the community toolkit, which cannot be had here: members entering or leaving a
 * section.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;

public class SectionEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient UserInPlace[] users;

   public SectionEvent(Section section, UserInPlace[] users) {
      super(section);
      this.users = users;
   }

   public UserInPlace[] getUsers() {
      return users;
   }
}
