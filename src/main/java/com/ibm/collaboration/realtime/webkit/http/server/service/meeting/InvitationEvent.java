/*
 * Carries an invitation to a meeting. The meeting is the event source, which getMeeting casts
 * back, beside the sender and whether the meeting is one-on-one.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

import java.util.EventObject;

/**
 * An invitation to a meeting, one-on-one or group.
 */
public class InvitationEvent extends EventObject {

   private static final long serialVersionUID = -2046397851124383215L;

   /**
    * Being transient, the sender is not serialized, so getSender returns null on a deserialized
    * copy.
    */
   private final transient Person sender;
   private final boolean is1On1;

   public InvitationEvent(Meeting meeting, Person sender, boolean is1On1) {
      super(meeting);
      this.sender = sender;
      this.is1On1 = is1On1;
   }

   public Meeting getMeeting() {
      return (Meeting) getSource();
   }

   public Person getSender() {
      return sender;
   }

   public boolean is1On1() {
      return is1On1;
   }
}
