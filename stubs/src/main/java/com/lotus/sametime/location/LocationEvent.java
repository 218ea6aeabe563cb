/*
 * Stand-in for the community toolkit, which cannot be had here: a user's location change.
 */
package com.lotus.sametime.location;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

public class LocationEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient STUser user;
   private final transient Location location;

   public LocationEvent(Object source, STUser user, Location location) {
      super(source);
      this.user = user;
      this.location = location;
   }

   public STUser getSTUser() {
      return user;
   }

   /**
    * @return the new location, or null when it was removed
    */
   public Location getLocation() {
      return location;
   }
}
