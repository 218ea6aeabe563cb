/*
 * Reports one invitee's answer to a meeting invitation, or its failure, with the meeting as
 * source.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

import java.util.EventObject;

/**
 * An invitee's answer to an invitation, or why the invitation failed.
 */
public class InviteResponseEvent extends EventObject {

   private static final long serialVersionUID = 3620418470960385518L;

   private final transient Person invitee;
   /**
    * MeetingImpl passes 0 for accepted and declined answers, and the instant message's failure
    * reason when opening it fails.
    */
   private final int reason;

   public InviteResponseEvent(Meeting meeting, Person invitee, int reason) {
      super(meeting);
      this.invitee = invitee;
      this.reason = reason;
   }

   public Person getInvitee() {
      return invitee;
   }

   public int getReason() {
      return reason;
   }
}
