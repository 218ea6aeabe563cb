/*
 * Stand-in for the community toolkit, which cannot be had here: a logged-in user.
 */
package com.lotus.sametime.core.types;

public class STUserInstance extends STUser {

   public STUserInstance(STId id, String name, String description) {
      super(id, name, description);
   }
}
