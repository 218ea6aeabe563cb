/*
 * Stores the session that setSametimeSession receives in a protected field, so subclasses can read
 * it directly. ServiceFactoryImpl calls the setter right after it instantiates a service.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

public class AbstractSametimeService implements SametimeService {

   protected SametimeSession sametimeSession;
   
   public SametimeSession getSametimeSession() {
      return sametimeSession;
   }

   public void setSametimeSession(SametimeSession session) {
      this.sametimeSession = session;
   }
}
