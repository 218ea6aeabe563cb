package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A chat of the local person with one or more partners. Its listeners hear what happens to it on
 * the toolkit's thread.
 */
public interface Meeting {

   String getMeetingId();

   void setMeetingId(String meetingId);

   String getMeetingName();

   ChatTool getChatTool();

   void setChatTool(ChatTool chatTool);

   void join();

   void leave();

   /**
    * Refuses an invitation to the meeting.
    */
   void decline();

   boolean isJoined();

   void inviteParticipants(Person[] persons, String topic);

   /**
    * @return the people in the meeting, the local person among them
    */
   Person[] getPartners();

   void addInviteResponseListener(InviteResponseListener listener);

   void removeInviteResponseListener(InviteResponseListener listener);

   void addParticipantsListener(ParticipantsListener listener);

   void removeParticipantsListener(ParticipantsListener listener);

   void addMyStatusListener(MyMeetingStatusListener listener);

   void removeMyStatusListener(MyMeetingStatusListener listener);
}
