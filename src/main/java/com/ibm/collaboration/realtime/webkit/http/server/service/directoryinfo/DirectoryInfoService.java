package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/**
 * Looks up persons' directory entries.
 */
public interface DirectoryInfoService extends SametimeService {

   /**
    * The listener hears the answer later, on the toolkit's thread.
    */
   void getDirectoryInfo(String personId, DirectoryInfoListener listener);
}
