/*
 * Stand-in for the community toolkit, which cannot be had here: places, where several users
 * chat. At a logout, the user leaves every place.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlacesService {
   private final STSession session;
   private final List<PlacesServiceListener> listeners =
         new CopyOnWriteArrayList<PlacesServiceListener>();
   private final List<Place> places = new CopyOnWriteArrayList<Place>();

   public PlacesService(STSession session) {
      this.session = session;
      Community.getCommunity().addLogoutAction(session, () -> {
         places.forEach(place -> place.leave(0));
         places.clear();
      });
   }

   public void addPlacesServiceListener(PlacesServiceListener listener) {
      listeners.add(listener);
   }

   /**
    * @param name the place's unique name: every Place of that name is the same place
    * @return the place, not entered yet
    */
   public Place createPlace(String name, String displayName) {
      Place place = new Place(session, name, displayName, null);
      places.add(place);
      return place;
   }

   void invited(Place invitation, STUser inviter, String text) {
      places.add(invitation);
      final PlaceEvent event = new PlaceEvent(invitation, null, inviter, text);
      session.post(() -> listeners.forEach(listener -> listener.invited(event)));
   }

   void declined(Place place, STUser invitee) {
      final PlaceEvent event = new PlaceEvent(place, null, invitee, null);
      session.post(() -> listeners.forEach(listener -> listener.invitationDeclined(event)));
   }
}
