/*
 * Stand-in for the community toolkit, which cannot be had here: a member of a place, as one
 * session sees it.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserInPlace extends STUser {
   private final Place place;
   private final List<UserInPlaceListener> listeners =
         new CopyOnWriteArrayList<UserInPlaceListener>();

   UserInPlace(Place place, STUser user) {
      super(user.getId(), user.getName(), "");
      this.place = place;
   }

   public void addUserInPlaceListener(UserInPlaceListener listener) {
      listeners.add(listener);
   }

   void tell(final PlaceMemberEvent event, final boolean changed) {
      place.post(() -> listeners.forEach(listener -> {
         if (changed) {
            listener.attributeChanged(event);
         } else {
            listener.attributeRemoved(event);
         }
      }));
   }
}
