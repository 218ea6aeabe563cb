/*
 * Stand-in for the community toolkit, which cannot be had here: a list of watched users whose
 * listeners hear each login and logout of a user on the list.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchList {
   private final STSession session;
   private final Set<STUser> users = Collections.synchronizedSet(new HashSet<STUser>());
   private final List<StatusListener> listeners = new CopyOnWriteArrayList<StatusListener>();
   private final LoginListener presence = new LoginListener() {
      public void loggedIn(LoginEvent event) {
         changed(event, STUserStatus.ST_USER_STATUS_ACTIVE);
      }

      public void loggedOut(LoginEvent event) {
         changed(event, STUserStatus.ST_USER_STATUS_OFFLINE);
      }
   };

   WatchList(STSession session) {
      this.session = session;
      Community.getCommunity().addPresenceListener(session, presence);
   }

   public void addStatusListener(StatusListener listener) {
      listeners.add(listener);
   }

   public void addItem(STUser user) {
      users.add(user);
   }

   public void addItems(STUser[] users) {
      Collections.addAll(this.users, users);
   }

   public void removeItem(STUser user) {
      users.remove(user);
   }

   /**
    * Stops watching: the listeners hear nothing more.
    */
   public void close() {
      Community.getCommunity().removePresenceListener(presence);
      users.clear();
   }

   /**
    * This stub reports only logins and logouts, as active or offline. Status changes while a user
    * stays logged in, such as going away, are never reported here, whereas the toolkit does report
    * them.
    */
   private void changed(LoginEvent event, short statusType) {
      STUser user = event.getLogin().getMyUserInstance();
      if (users.contains(user)) {
         final StatusEvent statusEvent = new StatusEvent(this, new STWatchedUser[] {
               new STWatchedUser(user, new STUserStatus(statusType, "")) });
         session.post(() -> listeners.forEach(listener -> listener.userStatusChanged(statusEvent)));
      }
   }
}
