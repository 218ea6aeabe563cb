/*
 * Stand-in for the community toolkit, which cannot be had here: users' locations. A watched
 * user's location from community.json is told while that user is logged in, and removed at
 * logout.
 */
package com.lotus.sametime.location;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService {
   private final STSession session;
   private final Set<STUser> watched = Collections.synchronizedSet(new HashSet<STUser>());
   private final List<LocationServiceListener> listeners =
         new CopyOnWriteArrayList<LocationServiceListener>();

   public LocationService(STSession session) {
      this.session = session;
      Community.getCommunity().addPresenceListener(session, new LoginListener() {
         public void loggedIn(LoginEvent event) {
            STUser user = event.getLogin().getMyUserInstance();
            if (watched.contains(user)) {
               tellLocation(user, true);
            }
         }

         public void loggedOut(LoginEvent event) {
            STUser user = event.getLogin().getMyUserInstance();
            if (watched.contains(user)) {
               tellLocation(user, false);
            }
         }
      });
   }

   public void addLocationServiceListener(LocationServiceListener listener) {
      listeners.add(listener);
   }

   public void removeLocationServiceListener(LocationServiceListener listener) {
      listeners.remove(listener);
   }

   /**
    * The listeners hear the user's location at once when the user is logged in.
    */
   public void addWatchedUser(STUser user) {
      watched.add(user);
      if (Community.getCommunity().getSession(user.getId().getId()) != null) {
         tellLocation(user, true);
      }
   }

   public void removeWatchedUser(STUser user) {
      watched.remove(user);
   }

   private void tellLocation(STUser user, final boolean changed) {
      Location location = Community.getCommunity().getLocation(user.getId().getId());
      if (location != null) {
         final LocationEvent event = new LocationEvent(this, user, changed ? location : null);
         session.post(() -> listeners.forEach(listener -> {
            if (changed) {
               listener.locationChanged(event);
            } else {
               listener.locationRemoved(event);
            }
         }));
      }
   }
}
