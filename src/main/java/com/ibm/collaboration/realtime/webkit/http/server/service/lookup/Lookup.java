package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/**
 * One resolution of user names.
 */
public interface Lookup {

   void addLookupListener(LookupListener listener);

   void lookup(String[] names);
}
