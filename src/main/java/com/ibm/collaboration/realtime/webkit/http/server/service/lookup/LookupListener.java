package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/**
 * Hears the results of a lookup.
 */
public interface LookupListener {

   void handleLookupEvent(LookupEvent event);
}
