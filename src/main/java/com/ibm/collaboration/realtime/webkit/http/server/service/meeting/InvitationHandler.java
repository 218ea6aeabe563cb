package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Receives the meetings the local person is invited to.
 */
public interface InvitationHandler {

   /**
    * @return whether the invitation was taken
    */
   boolean invitationReceived(InvitationEvent event);
}
