package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.json.java.JSONArtifact;

/**
 * Turns community events into messages on its session's poll queue, while it listens.
 */
public interface SametimeEventListener {

   /**
    * Called once, before the listener is used.
    */
   public void setSametimeSession(SametimeSession session);

   /**
    * @param configuration the listener's configuration from the page, or null
    */
   public void startListening(JSONArtifact configuration) throws SametimeException;

   public void stopListening();
}
