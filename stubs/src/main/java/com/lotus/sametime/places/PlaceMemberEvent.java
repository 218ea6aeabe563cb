/*
 * Stand-in for the community toolkit, which cannot be had here: a member's attribute change.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

public class PlaceMemberEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final int attributeKey;

   public PlaceMemberEvent(UserInPlace member, int attributeKey) {
      super(member);
      this.attributeKey = attributeKey;
   }

   /**
    * @return the member, a UserInPlace
    */
   public STUser getPlaceMember() {
      return (STUser) getSource();
   }

   public int getAttributeKey() {
      return attributeKey;
   }
}
