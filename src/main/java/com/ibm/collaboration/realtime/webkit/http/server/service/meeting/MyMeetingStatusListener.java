package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

/**
 * Hears what happens to the local person's part in a meeting.
 */
public interface MyMeetingStatusListener {

   void joined(MyMeetingStatusEvent event);

   void joinFailed(MyMeetingStatusEvent event);

   void left(MyMeetingStatusEvent event);

   /**
    * The local person's one-on-one meeting became a group meeting.
    */
   void sessionCreated(MyMeetingStatusEvent event);

   /**
    * The partner turned the one-on-one meeting into a group meeting.
    */
   void upgradedToNWay(MyMeetingStatusEvent event);
}
