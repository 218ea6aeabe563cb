package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;
import com.lotus.sametime.directory.DirectoryEvent;
import com.lotus.sametime.directory.DirectoryListener;
import com.lotus.sametime.directory.DirectoryService;

/**
 * Answers from the community directory's entry of the person's contact id.
 */
public class DirectoryInfoServiceImpl extends AbstractSametimeService
      implements DirectoryInfoService {

   public void getDirectoryInfo(final String personId, final DirectoryInfoListener listener) {
      DirectoryService directory = (DirectoryService) SessionUtil.getSTSession(sametimeSession)
            .getCompApi("com.lotus.sametime.directory.DirectoryComp");
      directory.queryEntry(personId, new DirectoryListener() {
         public void entryQueried(DirectoryEvent event) {
            listener.directoryInfoRetrieved(new DirectoryInfo(personId, event.getEntry()));
         }

         public void entryQueryFailed(DirectoryEvent event) {
            listener.directoryInfoRetrieveFailed(personId,
                  new SametimeError("Unable to retrieve directory info", event.getReason()));
         }
      });
   }
}
