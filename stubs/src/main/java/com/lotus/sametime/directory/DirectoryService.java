/*
 * Stand-in for the community toolkit, which cannot be had here: the community directory, which
 * answers with a user's entry in community.json.
 */
package com.lotus.sametime.directory;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;

import java.util.Map;

public class DirectoryService {
   /** Reason of a failed query: no such user. */
   public static final int NOT_FOUND = 1;

   private final STSession session;

   public DirectoryService(STSession session) {
      this.session = session;
   }

   /**
    * The listener hears the answer on the toolkit thread.
    */
   public void queryEntry(final String userId, final DirectoryListener listener) {
      Map<String, String> entry = Community.getCommunity().getDirectoryEntry(userId);
      final DirectoryEvent event = new DirectoryEvent(this, entry,
            entry == null ? NOT_FOUND : 0);
      session.post(() -> {
         if (event.getEntry() != null) {
            listener.entryQueried(event);
         } else {
            listener.entryQueryFailed(event);
         }
      });
   }
}
