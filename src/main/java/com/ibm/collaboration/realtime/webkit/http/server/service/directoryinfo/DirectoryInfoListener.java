package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;

/**
 * Hears the answer to one directory info request; exactly one method fires.
 */
public interface DirectoryInfoListener {

   void directoryInfoRetrieved(DirectoryInfo info);

   void directoryInfoRetrieveFailed(String personId, SametimeError error);
}
