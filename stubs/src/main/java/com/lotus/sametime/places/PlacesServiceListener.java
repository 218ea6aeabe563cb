/*
 * Stand-in for the community toolkit, which cannot be had here: hears invitations to places.
 */
package com.lotus.sametime.places;

public interface PlacesServiceListener {

   /**
    * The event's place is this session's, not entered yet; its user is the inviter and its text
    * the invitation's.
    */
   void invited(PlaceEvent event);

   /**
    * The event's place is the inviter's; its user declined the invitation.
    */
   void invitationDeclined(PlaceEvent event);
}
