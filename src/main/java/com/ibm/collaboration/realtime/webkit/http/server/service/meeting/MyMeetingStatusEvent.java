package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.util.EventObject;

/**
 * A change of the local person's part in a meeting.
 */
public class MyMeetingStatusEvent extends EventObject {

   private static final long serialVersionUID = 8817504461235640173L;

   private final int reason;

   public MyMeetingStatusEvent(Meeting meeting, int reason) {
      super(meeting);
      this.reason = reason;
   }

   public int getReason() {
      return reason;
   }
}
