package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/**
 * Creates meetings and hands incoming ones to the invitation handler.
 */
public interface MeetingService extends SametimeService {

   Meeting createMeeting(String meetingName);

   /**
    * From now on the handler receives every meeting the local person is invited to.
    */
   void registerInvitationHandler(InvitationHandler handler);
}
