/*
 * Stand-in for the community toolkit, which cannot be had here: one session's view of a place.
 * Members enter and leave, and what one sends in the place's section reaches every member,
 * the sender too.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Place state is guarded by the community's lock.
 */
public class Place {
   private final STSession session;
   private final String name;
   private final String displayName;
   private final Place inviter;
   private final MyselfInPlace myself = new MyselfInPlace(this);
   private final Section stage = new Section(this);
   private final List<PlaceListener> listeners = new CopyOnWriteArrayList<PlaceListener>();
   /** This session's view of the members, by user id. */
   private final Map<String, UserInPlace> members = new LinkedHashMap<String, UserInPlace>();
   private String userId;

   Place(STSession session, String name, String displayName, Place inviter) {
      this.session = session;
      this.name = name;
      this.displayName = displayName;
      this.inviter = inviter;
   }

   public String getName() {
      return name;
   }

   public void addPlaceListener(PlaceListener listener) {
      listeners.add(listener);
   }

   public boolean isInPlace() {
      synchronized (Community.getCommunity()) {
         return userId != null;
      }
   }

   public MyselfInPlace getMyselfInPlace() {
      return myself;
   }

   public Section getMySection() {
      return stage;
   }

   /**
    * @return the members, this session's user among them
    */
   public UserInPlace[] getMembers() {
      synchronized (Community.getCommunity()) {
         return members.values().toArray(new UserInPlace[members.size()]);
      }
   }

   /**
    * This session hears entered, sectionAdded for the stage and usersEntered with every member;
    * the other members hear usersEntered with the new one.
    */
   public void enter() {
      Community community = Community.getCommunity();
      synchronized (community) {
         String id = community.getUserId(session);
         if (userId != null || id == null) {
            return;
         }
         userId = id;
         List<Place> places = community.getPlaceMembers(name);
         places.add(this);
         for (Place member : places) {
            members.put(member.userId, new UserInPlace(this, community.getUserInstance(member.userId)));
            if (member != this) {
               UserInPlace newcomer = new UserInPlace(member, community.getUserInstance(userId));
               member.members.put(userId, newcomer);
               member.stage.tell(new SectionEvent(member.stage, new UserInPlace[] { newcomer }), true);
            }
         }
         final PlaceEvent entered = new PlaceEvent(this, null, null, null);
         final PlaceEvent sectionAdded = new PlaceEvent(this, stage, null, null);
         post(() -> listeners.forEach(listener -> listener.entered(entered)));
         post(() -> listeners.forEach(listener -> listener.sectionAdded(sectionAdded)));
         stage.tell(new SectionEvent(stage, getMembers()), true);
      }
   }

   /**
    * This session hears left; the other members hear userLeft.
    */
   public void leave(int reason) {
      synchronized (Community.getCommunity()) {
         if (userId == null) {
            return;
         }
         Community.getCommunity().getPlaceMembers(name).remove(this);
         for (Place member : others()) {
            UserInPlace leaver = member.members.remove(userId);
            member.stage.tell(new SectionEvent(member.stage, new UserInPlace[] { leaver }), false);
         }
         members.clear();
         userId = null;
         final PlaceEvent left = new PlaceEvent(this, null, null, null);
         post(() -> listeners.forEach(listener -> listener.left(left)));
      }
   }

   /**
    * The user, when logged in, hears the invitation through the places service.
    */
   public void invite(STUser user, String text) {
      Community community = Community.getCommunity();
      synchronized (community) {
         STSession invitee = community.getSession(user.getId().getId());
         if (invitee != null) {
            ((PlacesService) invitee.getCompApi("com.lotus.sametime.places.PlacesComp")).invited(
                  new Place(invitee, name, displayName, this),
                  community.getUserInstance(community.getUserId(session)), text);
         }
      }
   }

   /**
    * Refuses the invitation to this place: the inviter hears invitationDeclined.
    */
   public void declineInvitation() {
      Community community = Community.getCommunity();
      if (inviter != null) {
         ((PlacesService) inviter.session.getCompApi("com.lotus.sametime.places.PlacesComp"))
               .declined(inviter, community.getUserInstance(community.getUserId(session)));
      }
   }

   /**
    * Sends text, or data when text is null, to every member.
    */
   void send(String text, int dataType, byte[] data) {
      synchronized (Community.getCommunity()) {
         if (userId != null) {
            for (Place member : Community.getCommunity().getPlaceMembers(name)) {
               member.myself.tell(new MyselfEvent(member.myself, member.members.get(userId), text,
                     dataType, data));
            }
         }
      }
   }

   /**
    * The other members hear that this member's attribute changed or was removed.
    */
   void changeAttribute(int key, boolean changed) {
      synchronized (Community.getCommunity()) {
         if (userId != null) {
            for (Place member : others()) {
               UserInPlace me = member.members.get(userId);
               me.tell(new PlaceMemberEvent(me, key), changed);
            }
         }
      }
   }

   private List<Place> others() {
      List<Place> others = new ArrayList<Place>(Community.getCommunity().getPlaceMembers(name));
      others.remove(this);
      return others;
   }

   void post(Runnable event) {
      session.post(event);
   }
}
