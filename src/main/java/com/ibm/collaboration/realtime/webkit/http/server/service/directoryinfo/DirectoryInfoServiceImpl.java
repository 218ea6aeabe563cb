/*
 * Looks up a person's entry in the community directory and reports it asynchronously to the
 * caller's listener. Each call fetches the directory component from the toolkit session behind
 * sametimeSession and issues one query. The query's callback hands the listener either a
 * DirectoryInfo built from the entry or a SametimeError.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;
import com.lotus.sametime.directory.DirectoryEvent;
import com.lotus.sametime.directory.DirectoryListener;
import com.lotus.sametime.directory.DirectoryService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers from the community directory's entry of the person's contact id.
 */
public class DirectoryInfoServiceImpl extends AbstractSametimeService
      implements DirectoryInfoService {

   private static final Logger logger = Logger.getLogger(DirectoryInfoServiceImpl.class.getName());

   public void getDirectoryInfo(final String personId, final DirectoryInfoListener listener) {
      DirectoryService directory = (DirectoryService) SessionUtil.getSTSession(sametimeSession)
            .getCompApi("com.lotus.sametime.directory.DirectoryComp");
      // The method returns before the answer arrives; this anonymous listener turns the
      // directory's reply into a call on the caller's listener.
      directory.queryEntry(personId, new DirectoryListener() {
         public void entryQueried(DirectoryEvent event) {
            listener.directoryInfoRetrieved(new DirectoryInfo(personId, event.getEntry()));
         }

         public void entryQueryFailed(DirectoryEvent event) {
            if (logger.isLoggable(Level.FINE)) {
               logger.fine("No directory entry for " + personId + ". Reason = "
                     + event.getReason());
            }
            // The directory's reason code becomes the error's reason, so the page can tell kinds
            // of failure apart.
            listener.directoryInfoRetrieveFailed(personId,
                  new SametimeError("Unable to retrieve directory info", event.getReason()));
         }
      });
   }
}
