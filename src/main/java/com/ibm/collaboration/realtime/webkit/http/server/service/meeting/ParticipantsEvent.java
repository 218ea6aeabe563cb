/*
 * Carries the meeting as the event source, along with the persons it concerns. The array is
 * transient, so a deserialized event holds null participants.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

import java.util.EventObject;

/**
 * People who joined or left a meeting.
 */
public class ParticipantsEvent extends EventObject {

   private static final long serialVersionUID = -5531297166308124460L;

   private final transient Person[] participants;

   public ParticipantsEvent(Meeting meeting, Person[] participants) {
      super(meeting);
      this.participants = participants;
   }

   /**
    * Returns the array passed to the constructor itself, not a copy.
    */
   public Person[] getParticipants() {
      return participants;
   }
}
