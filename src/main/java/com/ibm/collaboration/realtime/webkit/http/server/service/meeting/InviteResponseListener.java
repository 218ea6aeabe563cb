package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Hears the invitees' answers to the invitations of an outgoing meeting.
 */
public interface InviteResponseListener {

   void invitationAccepted(InviteResponseEvent event);

   void invitationDeclined(InviteResponseEvent event);

   void invitationFailed(InviteResponseEvent event);
}
