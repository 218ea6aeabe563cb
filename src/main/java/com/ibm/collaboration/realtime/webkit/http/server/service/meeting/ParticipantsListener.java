package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Hears people join and leave a meeting.
 */
public interface ParticipantsListener {

   void participantsJoined(ParticipantsEvent event);

   void participantsLeft(ParticipantsEvent event);
}
