/*
 * Adapts the toolkit's instant messages and places to the Meeting interface, keeping one Im field
 * and one Place field. Outgoing meetings choose their transport in inviteParticipants, and
 * incoming ones take it from the Invitation in the constructor. useIm and usePlace register this
 * object for the toolkit's callbacks and hand the transport to the chat tool. Those callbacks then
 * become joined, left, participant and invite-response events, fired to copy-on-write listener
 * lists. Once a place exists, it wins over the im in setChatTool, leave and getPartners.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.PlacesServiceListener;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A meeting over the community. One invitee makes it a one-on-one chat over an instant message;
 * more make it a group chat in a place, which the meeting enters before it invites them there.
 * Inviting more people into a one-on-one chat moves it to a place, and the partner is asked over
 * the instant message to come along.
 */
public class MeetingImpl implements Meeting, ImListener, PlaceListener, SectionListener,
      PlacesServiceListener {

   private static final Logger logger = Logger.getLogger(MeetingImpl.class.getName());

   /**
    * Names under which the toolkit session hands out its instant messaging and places components;
    * getComponent looks them up.
    */
   static final String IM_COMP = "com.lotus.sametime.im.ImComp";
   static final String PLACES_COMP = "com.lotus.sametime.places.PlacesComp";

   /**
    * Instant message data type that asks the partner into a place; the data is the place name.
    */
   public static final int UPGRADE_DATA_TYPE = 0x0003;

   private final SametimeSession session;
   private final String meetingName;
   /**
    * True when built from an Invitation; join uses it to decide whether a place must still be
    * entered.
    */
   private final boolean isIncoming;
   private String meetingId;
   /**
    * Null until setChatTool, so useIm and usePlace forward the transport only when a tool is
    * attached.
    */
   private STChatTool chatTool;
   /**
    * Read by toolkit callbacks as well as by the page-facing methods; volatile makes a newly set
    * transport visible across those threads.
    */
   private volatile Im im;
   private volatile Place place;
   /**
    * Set by markJoined and cleared by left; markJoined's check keeps the joined event from firing
    * twice.
    */
   private volatile boolean joined;
   /**
    * Set only when leave closes a still-open im, so imClosed skips the participants-left event for
    * a close this side started.
    */
   private volatile boolean leaving;
   /** Ids of the invitees who have not answered yet. */
   private final Set<String> invitees = Collections.synchronizedSet(new HashSet<String>());
   /**
    * Copy-on-write lists let fire iterate without locking while listeners are added or removed
    * from another thread.
    */
   private final List<InviteResponseListener> inviteResponseListeners =
         new CopyOnWriteArrayList<InviteResponseListener>();
   private final List<ParticipantsListener> participantsListeners =
         new CopyOnWriteArrayList<ParticipantsListener>();
   private final List<MyMeetingStatusListener> statusListeners =
         new CopyOnWriteArrayList<MyMeetingStatusListener>();

   /**
    * @param invitation the invitation of an incoming meeting, null for an outgoing one
    */
   MeetingImpl(SametimeSession session, String meetingName, Invitation invitation) {
      this.session = session;
      this.meetingName = meetingName;
      isIncoming = invitation != null;
      // An incoming instant message takes precedence; otherwise the invitation's place is used,
      // which join enters later. Outgoing meetings get no transport until inviteParticipants.
      if (isIncoming && invitation.getIm() != null) {
         useIm(invitation.getIm());
      } else if (isIncoming) {
         usePlace(invitation.getPlace());
      }
   }

   public String getMeetingId() {
      return meetingId;
   }

   public void setMeetingId(String meetingId) {
      this.meetingId = meetingId;
   }

   public String getMeetingName() {
      return meetingName;
   }

   public ChatTool getChatTool() {
      return chatTool;
   }

   /**
    * The tool must be an STChatTool; it chats over this meeting's instant message or place.
    */
   public synchronized void setChatTool(ChatTool chatTool) {
      // Any other ChatTool fails this cast with ClassCastException. Synchronized with
      // inviteParticipants and the upgrade in dataReceived, which also forward the transport to
      // chatTool, so the tool is not left with an older transport.
      this.chatTool = (STChatTool) chatTool;
      if (place != null) {
         this.chatTool.setPlace(place);
      } else if (im != null) {
         this.chatTool.setIm(im);
      }
   }

   /**
    * An invitation to a place is joined by entering it. Otherwise the meeting is joined at once,
    * and an open instant message's partner joins with it.
    */
   public void join() {
      // For an incoming place invitation, joining waits for the entered callback, which calls
      // markJoined.
      if (isIncoming && place != null) {
         place.enter();
         return;
      }
      // Outgoing meetings and incoming instant messages count as joined at once. An im that is
      // already open has its partner reported now; one that opens later is reported by imOpened.
      markJoined();
      if (im != null && im.isOpen()) {
         participants(true, new STUser[] { im.getPartner() });
      }
   }

   public void leave() {
      // Leaving the place produces the left callback. An im kept from a one-on-one chat that moved
      // here is closed too, and imClosed ignores that close because place is set.
      if (place != null) {
         place.leave(0);
         if (im != null) {
            im.close(0);
         }
      } else if (im != null && im.isOpen()) {
         // Marks the close as this side's, so imClosed fires left but not the partner's departure.
         leaving = true;
         im.close(0);
      } else {
         // With no open transport, the left event fires directly.
         left(null);
      }
   }

   /**
    * Only a place invitation is declined; for an instant message nothing happens.
    */
   public void decline() {
      if (place != null) {
         place.declineInvitation();
      }
   }

   public boolean isJoined() {
      return joined;
   }

   public synchronized void inviteParticipants(Person[] persons, String topic) {
      // Example: inviting [A] into a fresh meeting opens an im to A; imOpened or openImFailed
      // reports the outcome.
      if (place == null && im == null && persons.length == 1) {
         useIm(getComponent(InstantMessagingService.class, IM_COMP).createIm(
               PersonUtil.getSTUser((PersonImpl) persons[0])));
         im.open();
         return;
      }
      // Otherwise, for two people into a fresh meeting or one more into a one-on-one chat, a place
      // named by a random UUID is created and entered before anyone is invited.
      if (place == null) {
         usePlace(getComponent(PlacesService.class, PLACES_COMP).createPlace(
               UUID.randomUUID().toString(), meetingName));
         place.enter();
         // The partner of a moving one-on-one chat gets the place name as UPGRADE_DATA_TYPE data
         // over the im, so its dataReceived enters the same place; local status listeners hear
         // sessionCreated.
         if (im != null) {
            byte[] placeName = place.getName().getBytes(StandardCharsets.UTF_8);
            im.sendData(true, UPGRADE_DATA_TYPE, 0, placeName);
            fire(statusListeners,
                  listener -> listener.sessionCreated(new MyMeetingStatusEvent(this, 0)));
         }
      }
      // Each invitee's id stays pending until usersEntered reports an acceptance or
      // invitationDeclined a decline. In an existing place the new invitees just join the pending
      // set.
      for (int i = 0; i < persons.length; i++) {
         invitees.add(persons[i].getId());
         place.invite(PersonUtil.getSTUser((PersonImpl) persons[i]), topic);
      }
   }

   /**
    * Place members when in a place, else the im partner, else an empty array.
    */
   public Person[] getPartners() {
      if (place != null) {
         return toPersons(place.getMembers());
      }
      return toPersons(im != null ? new STUser[] { im.getPartner() } : new STUser[0]);
   }

   public void addInviteResponseListener(InviteResponseListener listener) {
      inviteResponseListeners.add(listener);
   }

   public void removeInviteResponseListener(InviteResponseListener listener) {
      inviteResponseListeners.remove(listener);
   }

   public void addParticipantsListener(ParticipantsListener listener) {
      participantsListeners.add(listener);
   }

   public void removeParticipantsListener(ParticipantsListener listener) {
      participantsListeners.remove(listener);
   }

   public void addMyStatusListener(MyMeetingStatusListener listener) {
      statusListeners.add(listener);
   }

   public void removeMyStatusListener(MyMeetingStatusListener listener) {
      statusListeners.remove(listener);
   }

   /* ImListener methods */

   public void imOpened(ImEvent event) {
      // The partner counts as joined once the im opens.
      participants(true, new STUser[] { im.getPartner() });
   }

   public void openImFailed(ImEvent event) {
      if (logger.isLoggable(Level.INFO)) {
         logger.info("Unable to open im to " + im.getPartner() + ". Reason = " + event.getReason());
      }
      // A failed open is the single invitee's failed invitation, with the toolkit's reason code.
      final InviteResponseEvent failed = new InviteResponseEvent(this, toPerson(im.getPartner()),
            event.getReason());
      fire(inviteResponseListeners, listener -> listener.invitationFailed(failed));
   }

   /**
    * Once the meeting has moved to a place, its instant message no longer matters.
    */
   public void imClosed(ImEvent event) {
      // Before any move to a place, a close ends the chat: the partner is reported as leaving
      // unless leave started the close, and left fires either way.
      if (place == null) {
         if (!leaving) {
            participants(false, new STUser[] { im.getPartner() });
         }
         left(null);
      }
   }

   public void textReceived(ImEvent event) {
   }

   /**
    * The partner asks this side into a place.
    */
   public void dataReceived(ImEvent event) {
      // Other data types are ignored. The data is the place name sent by the partner's
      // inviteParticipants, decoded as UTF-8 as it was encoded; the place is created by that name
      // and entered under the lock shared with setChatTool.
      if (event.getDataType() == UPGRADE_DATA_TYPE) {
         synchronized (this) {
            usePlace(getComponent(PlacesService.class, PLACES_COMP).createPlace(
                  new String(event.getData(), StandardCharsets.UTF_8), meetingName));
            place.enter();
         }
         fire(statusListeners,
               listener -> listener.upgradedToNWay(new MyMeetingStatusEvent(this, 0)));
      }
   }

   /* PlaceListener methods */

   public void entered(PlaceEvent event) {
      // For a one-on-one chat that moved here, joined is already true, so no second joined event
      // fires.
      markJoined();
   }

   public void sectionAdded(PlaceEvent event) {
   }

   /**
    * Also reached from leave and imClosed with a null event; clearing joined lets a later
    * markJoined fire again.
    */
   public void left(PlaceEvent event) {
      joined = false;
      fire(statusListeners, listener -> listener.left(new MyMeetingStatusEvent(this, 0)));
   }

   /* SectionListener methods */

   /**
    * The members present when the local person enters are not new participants: joined reports
    * them, unless a one-on-one chat moved here, which was joined before and now gets them as
    * participants. An invitee who enters has accepted.
    */
   public void usersEntered(SectionEvent event) {
      Person[] persons = toPersons(event.getUsers());
      for (int i = 0; i < persons.length; i++) {
         if (persons[i] == session.getLocalPerson()) {
            // Example: entering a moved chat's place with users [A, me, B] reports A and B as
            // joined; entering a fresh place alone reports nobody.
            if (im != null && persons.length > 1) {
               List<STUser> present = new ArrayList<STUser>(Arrays.asList(event.getUsers()));
               // remove(i) relies on toPersons keeping the order of event.getUsers(), so index i
               // points at the local user in both arrays.
               present.remove(i);
               participants(true, present.toArray(new STUser[present.size()]));
            }
            return;
         }
      }
      // Reached only when the local person is not among the entering users.
      participants(true, event.getUsers());
      for (int i = 0; i < persons.length; i++) {
         // remove returns true only for a pending id, so each acceptance fires once and uninvited
         // members fire nothing.
         if (invitees.remove(persons[i].getId())) {
            final InviteResponseEvent accepted = new InviteResponseEvent(this, persons[i], 0);
            fire(inviteResponseListeners, listener -> listener.invitationAccepted(accepted));
         }
      }
   }

   public void userLeft(SectionEvent event) {
      // Departures are reported without touching the pending invitees.
      participants(false, event.getUsers());
   }

   /* PlacesServiceListener methods */

   public void invited(PlaceEvent event) {
   }

   public void invitationDeclined(PlaceEvent event) {
      // The listener sits on the session's places service, so only declines for this meeting's
      // current place, compared by identity, count.
      if (event.getPlace() == place) {
         Person invitee = toPerson(event.getUser());
         invitees.remove(invitee.getId());
         final InviteResponseEvent declined = new InviteResponseEvent(this, invitee, 0);
         fire(inviteResponseListeners, listener -> listener.invitationDeclined(declined));
      }
   }

   private void markJoined() {
      // Fires joined only when joined changes from false to true.
      if (!joined) {
         joined = true;
         fire(statusListeners, listener -> listener.joined(new MyMeetingStatusEvent(this, 0)));
      }
   }

   /**
    * Registers this meeting for the im's callbacks and forwards the im to an attached chat tool;
    * setChatTool covers the reverse order.
    */
   private void useIm(Im im) {
      this.im = im;
      im.addImListener(this);
      if (chatTool != null) {
         chatTool.setIm(im);
      }
   }

   /**
    * Listens on the place, on its own section for member changes, and on the places service for
    * declines, then forwards the place to an attached chat tool.
    */
   private void usePlace(Place place) {
      this.place = place;
      place.addPlaceListener(this);
      place.getMySection().addSectionListener(this);
      getComponent(PlacesService.class, PLACES_COMP).addPlacesServiceListener(this);
      if (chatTool != null) {
         chatTool.setPlace(place);
      }
   }

   private void participants(boolean joinedMeeting, STUser[] users) {
      // Every listener gets the same event; joinedMeeting picks participantsJoined or
      // participantsLeft.
      final ParticipantsEvent event = new ParticipantsEvent(this, toPersons(users));
      fire(participantsListeners, listener -> {
         if (joinedMeeting) {
            listener.participantsJoined(event);
         } else {
            listener.participantsLeft(event);
         }
      });
   }

   private Person[] toPersons(STUser[] users) {
      Person[] persons = new Person[users.length];
      for (int i = 0; i < users.length; i++) {
         persons[i] = toPerson(users[i]);
      }
      return persons;
   }

   private Person toPerson(STUser user) {
      // Maps a toolkit user to a Person through the session's person cache.
      return PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
   }

   private <T> T getComponent(Class<T> type, String name) {
      // Throws ClassCastException if the named component is not of the requested type.
      return type.cast(SessionUtil.getSTSession(session).getCompApi(name));
   }

   /**
    * Calls listeners in list order on the calling thread; an exception from one stops the rest.
    */
   private static <L> void fire(List<L> listeners, Consumer<L> call) {
      for (L listener : listeners) {
         call.accept(listener);
      }
   }

   public String toString() {
      // meetingId prints as null until setMeetingId is called.
      return meetingId + " (" + meetingName + ")";
   }
}
