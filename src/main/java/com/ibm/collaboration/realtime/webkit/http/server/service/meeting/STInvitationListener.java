/*
 * Callback interface that delivers a meeting Invitation together with an isPoll flag.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

public interface STInvitationListener
{
  void invitedToMeeting(final Invitation invite, boolean isPoll);
}
