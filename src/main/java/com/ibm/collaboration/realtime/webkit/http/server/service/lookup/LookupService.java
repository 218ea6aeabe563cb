package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/**
 * Resolves user names to persons. No implementation is listed in services.properties: the only
 * caller is reached from a branch that never runs.
 */
public interface LookupService extends SametimeService {

   Lookup createUserLookup(boolean exhaustive);
}
