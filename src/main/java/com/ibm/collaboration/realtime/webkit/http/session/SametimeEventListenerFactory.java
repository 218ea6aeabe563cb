package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.http.server.session.DisconnectEventListener;
import com.ibm.collaboration.realtime.webkit.http.server.session.StatusUpdateEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A session's event listeners, one of each, by name: "statusupdate.eventlistener" and
 * "disconnect.eventlistener".
 */
public class SametimeEventListenerFactory {

   private static final Logger logger =
         Logger.getLogger(SametimeEventListenerFactory.class.getName());

   private static final String STATUS_UPDATE = "statusupdate.eventlistener";
   private static final String DISCONNECT = "disconnect.eventlistener";

   private final SametimeSession session;
   private final Map<String, SametimeEventListener> listeners =
         new HashMap<String, SametimeEventListener>();

   public SametimeEventListenerFactory(SametimeSession session) {
      this.session = session;
   }

   /**
    * @param create whether to create the listener, given the session, when it does not exist
    * @return the session's listener, or null when it does not exist and create is false
    * @throws InvalidEventListenerException for any other name
    */
   public synchronized SametimeEventListener getSametimeEventListener(String name, boolean create)
         throws InvalidEventListenerException {
      if (!STATUS_UPDATE.equals(name) && !DISCONNECT.equals(name)) {
         throw new InvalidEventListenerException("Invalid event listener = " + name);
      }
      SametimeEventListener listener = listeners.get(name);
      if (listener == null && create) {
         listener = STATUS_UPDATE.equals(name) ? new StatusUpdateEventListener()
               : new DisconnectEventListener();
         listener.setSametimeSession(session);
         listeners.put(name, listener);
         if (logger.isLoggable(Level.FINE)) {
            logger.fine("Created event listener = " + name + " for " + session);
         }
      }
      return listener;
   }
}
