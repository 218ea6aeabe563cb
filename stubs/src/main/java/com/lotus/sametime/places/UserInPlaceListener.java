/*
 * Stand-in for the community toolkit, which cannot be had here: hears a member's attribute
 * changes.
 */
package com.lotus.sametime.places;

public interface UserInPlaceListener {

   void attributeChanged(PlaceMemberEvent event);

   void attributeRemoved(PlaceMemberEvent event);
}
