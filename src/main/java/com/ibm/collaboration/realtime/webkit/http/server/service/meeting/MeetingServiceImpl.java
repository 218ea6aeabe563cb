/*
 * Turns incoming instant messages and place invitations into meetings for the registered handler.
 * Registering the first handler subscribes this object to the toolkit session's IM and places
 * services. From then on, imReceived and invited wrap each event in an Invitation and pass it to
 * invitedToMeeting, which builds a MeetingImpl with a fresh UUID id and a chat tool and reports it
 * in an InvitationEvent. createMeeting builds outgoing meetings, with no invitation.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.PlacesServiceListener;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Meetings over the community's instant messages and places. Once an invitation handler is
 * registered, each instant message a partner opens and each invitation to a place becomes an
 * incoming meeting, with its chat tool set and a new meeting id, handed to the handler.
 */
public class MeetingServiceImpl extends AbstractSametimeService
      implements MeetingService, STInvitationListener, ImServiceListener, PlacesServiceListener {

   private static final Logger logger = Logger.getLogger(MeetingServiceImpl.class.getName());

   /**
    * Null until the first registration. Its being null tells registerInvitationHandler that the
    * service listeners are not yet added, so they are added only once however often a handler is
    * registered.
    */
   private InvitationHandler invitationHandler;

   public Meeting createMeeting(String meetingName) {
      return new MeetingImpl(sametimeSession, meetingName, null);
   }

   public synchronized void registerInvitationHandler(InvitationHandler handler) {
      if (invitationHandler == null) {
         STSession stSession = SessionUtil.getSTSession(sametimeSession);
         ((InstantMessagingService) stSession.getCompApi(MeetingImpl.IM_COMP))
               .addImServiceListener(this);
         ((PlacesService) stSession.getCompApi(MeetingImpl.PLACES_COMP))
               .addPlacesServiceListener(this);
      }
      // A later call only replaces the handler: the listeners stay, and events go to the newest
      // handler.
      invitationHandler = handler;
   }

   public void imReceived(ImEvent event) {
      Im im = event.getIm();
      // An IM carries no topic and no place, so its meeting is named "Chat with " plus the
      // partner's contact id.
      invitedToMeeting(new Invitation(im.getPartner(), null, im, null), false);
   }

   public void invited(PlaceEvent event) {
      invitedToMeeting(new Invitation(event.getUser(), event.getText(), null, event.getPlace()),
            false);
   }

   /**
    * Each meeting hears the refusals of its own invitations.
    */
   public void invitationDeclined(PlaceEvent event) {
   }

   public void invitedToMeeting(Invitation invite, boolean isPoll) {
      Person sender = PersonUtil.getPerson(sametimeSession.getPersonCache(), invite.getSender(),
            "st1750482576");
      // A place invitation's text becomes the meeting name. With no text, as for every IM, the
      // name is "Chat with " followed by the sender's contact id.
      MeetingImpl meeting = new MeetingImpl(sametimeSession, invite.getTopic() != null
            ? invite.getTopic() : "Chat with " + sender.getContactId(), invite);
      meeting.setMeetingId(UUID.randomUUID().toString());
      meeting.setChatTool(new STChatTool(meeting, sametimeSession));
      if (logger.isLoggable(Level.INFO)) {
         logger.info(sender + " invites " + sametimeSession.getLocalPerson() + " to meeting = "
               + meeting);
      }
      // The last argument is true only for an invitation that arrived as an IM, which sets a
      // one-on-one chat apart from a place invitation.
      invitationHandler.invitationReceived(new InvitationEvent(meeting, sender,
            invite.getIm() != null));
   }
}
