/*
 * Stand-in for the community server, which cannot be had here: one community in this process,
 * shared by every STSession. Its users, with their passwords, tokens, directory entries,
 * locations, stored attributes and buddy lists, come from community.json.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.location.Location;
import com.lotus.sametime.places.Place;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The community's state. Its methods synchronize on this object; toolkit objects that change
 * several parts at once hold the same lock.
 */
public final class Community {
   private static final String DATA_FILE = "community.json";
   private static Community community;

   private final Map<String, Map<?, ?>> users = new HashMap<String, Map<?, ?>>();
   private final Map<String, STSession> logins = new HashMap<String, STSession>();
   private final Map<LoginListener, STSession> presenceListeners =
         new LinkedHashMap<LoginListener, STSession>();
   private final Map<String, List<Place>> places = new HashMap<String, List<Place>>();

   private Community(Map<?, ?> data) {
      for (Object user : (List<?>) data.get("users")) {
         users.put((String) ((Map<?, ?>) user).get("id"), (Map<?, ?>) user);
      }
   }

   public static synchronized Community getCommunity() {
      if (community == null) {
         try (Reader in = new InputStreamReader(
               Community.class.getClassLoader().getResourceAsStream(DATA_FILE),
               StandardCharsets.UTF_8)) {
            community = new Community((Map<?, ?>) new JSONParser().parse(in));
         } catch (IOException | ParseException | RuntimeException e) {
            throw new IllegalStateException("Unable to read " + DATA_FILE, e);
         }
      }
      return community;
   }

   /**
    * @return the login, or null when the user is unknown or the password or token is wrong
    */
   public synchronized Login login(STSession session, String userId, String password,
         String token) {
      Map<?, ?> user = users.get(userId);
      boolean valid = user != null && (password != null
            ? password.equals(user.get("password")) : token != null && token.equals(user.get("token")));
      if (!valid) {
         return null;
      }
      logout(getSession(userId));
      logins.put(userId, session);
      Login login = new Login(getUserInstance(userId));
      tellPresence(new LoginEvent(session, login, 0), true);
      return login;
   }

   /**
    * Logs out the user of this session, if any. Presence listeners hear it first, so the
    * session's places and instant messages close before its user is offline.
    */
   public synchronized void logout(STSession session) {
      String userId = getUserId(session);
      if (userId != null) {
         tellPresence(new LoginEvent(session, new Login(getUserInstance(userId)), 0), false);
         logins.remove(userId);
      }
   }

   /**
    * Drops what the session registered with the community.
    */
   public synchronized void unload(STSession session) {
      presenceListeners.values().removeIf(owner -> owner == session);
   }

   /**
    * A presence listener hears every user's login and logout, on the thread that caused it; the
    * event's source is the user's session.
    */
   public synchronized void addPresenceListener(STSession owner, LoginListener listener) {
      presenceListeners.put(listener, owner);
   }

   /**
    * Runs the action, on the thread that logs out, when the session's user logs out.
    */
   public void addLogoutAction(final STSession session, final Runnable action) {
      addPresenceListener(session, new LoginListener() {
         public void loggedIn(LoginEvent event) {
         }

         public void loggedOut(LoginEvent event) {
            if (event.getSource() == session) {
               action.run();
            }
         }
      });
   }

   public synchronized void removePresenceListener(LoginListener listener) {
      presenceListeners.remove(listener);
   }

   private void tellPresence(LoginEvent event, boolean loggedIn) {
      for (LoginListener listener : new ArrayList<LoginListener>(presenceListeners.keySet())) {
         if (loggedIn) {
            listener.loggedIn(event);
         } else {
            listener.loggedOut(event);
         }
      }
   }

   /**
    * @return the session the user is logged in with, or null
    */
   public synchronized STSession getSession(String userId) {
      return logins.get(userId);
   }

   /**
    * @return the id of the user logged in with this session, or null
    */
   public synchronized String getUserId(STSession session) {
      for (Map.Entry<String, STSession> login : logins.entrySet()) {
         if (login.getValue() == session) {
            return login.getKey();
         }
      }
      return null;
   }

   public STUserInstance getUserInstance(String userId) {
      Object name = users.containsKey(userId) ? users.get(userId).get("displayName") : userId;
      return new STUserInstance(new STId(userId, ""), (String) name, "");
   }

   public synchronized STUserStatus getStatus(String userId) {
      return new STUserStatus(logins.containsKey(userId) ? STUserStatus.ST_USER_STATUS_ACTIVE
            : STUserStatus.ST_USER_STATUS_OFFLINE, "");
   }

   /**
    * @return the user's location in community.json, or null
    */
   public Location getLocation(String userId) {
      Map<?, ?> location = (Map<?, ?>) field(userId, "location");
      return location == null ? null
            : new Location((String) location.get("city"), (String) location.get("country"));
   }

   /**
    * @return the user's stored attribute, or null when none is stored under the key
    */
   public STAttribute getAttribute(String userId, int key) {
      Map<?, ?> attributes = (Map<?, ?>) field(userId, "attributes");
      Object value = attributes == null ? null : attributes.get(String.valueOf(key));
      return value == null ? null
            : new STAttribute(key, ((String) value).getBytes(StandardCharsets.UTF_8));
   }

   /**
    * @return the buddy list the community holds for the user, empty when it holds none
    */
   public BL getBuddyList(String userId) {
      List<BLGroup> groups = new ArrayList<BLGroup>();
      Map<?, ?> buddyList = (Map<?, ?>) field(userId, "buddyList");
      if (buddyList != null) {
         for (Map.Entry<?, ?> group : buddyList.entrySet()) {
            List<STUser> members = new ArrayList<STUser>();
            for (Object member : (List<?>) group.getValue()) {
               members.add(getUserInstance((String) member));
            }
            groups.add(new BLGroup((String) group.getKey(),
                  members.toArray(new STUser[members.size()])));
         }
      }
      return new BL(groups.toArray(new BLGroup[groups.size()]));
   }

   /**
    * @return the user's directory entry (display name and e-mail), or null for an unknown user
    */
   public Map<String, String> getDirectoryEntry(String userId) {
      if (!users.containsKey(userId)) {
         return null;
      }
      Map<String, String> entry = new LinkedHashMap<String, String>();
      entry.put("displayName", (String) field(userId, "displayName"));
      entry.put("email", (String) field(userId, "email"));
      return entry;
   }

   /**
    * @return the place's members, in the order they entered; changed only under this lock
    */
   public synchronized List<Place> getPlaceMembers(String placeName) {
      List<Place> members = places.get(placeName);
      if (members == null) {
         members = new ArrayList<Place>();
         places.put(placeName, members);
      }
      return members;
   }

   private Object field(String userId, String name) {
      Map<?, ?> user = users.get(userId);
      return user == null ? null : user.get(name);
   }
}
