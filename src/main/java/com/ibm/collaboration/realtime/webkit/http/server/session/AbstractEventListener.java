package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListener;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/**
 * An event listener of one session.
 */
public abstract class AbstractEventListener implements SametimeEventListener {

   protected SametimeSession session;

   /**
    * Whether the listener is started; startListening and stopListening keep it.
    */
   protected boolean isListening;

   public void setSametimeSession(SametimeSession session) {
      this.session = session;
   }
}
