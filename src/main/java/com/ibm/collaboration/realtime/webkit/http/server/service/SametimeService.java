/*
 * Contract for factory-created services: the session is injected through setSametimeSession after
 * the no-argument instantiation.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

public interface SametimeService {

   public SametimeSession getSametimeSession();
   
   public void setSametimeSession(SametimeSession session);
}
