package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/**
 * A tool that the people of a meeting share, such as its chat.
 */
public abstract class CollaborationTool {

   protected Meeting meeting;
   protected SametimeSession session;

   public CollaborationTool(Meeting meeting, SametimeSession session) {
      this.meeting = meeting;
      this.session = session;
   }
}
