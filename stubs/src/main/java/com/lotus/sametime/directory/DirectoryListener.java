/*
 * Stand-in for the community toolkit, which cannot be had here: hears the answer to a directory
 * query.
 */
package com.lotus.sametime.directory;

public interface DirectoryListener {

   void entryQueried(DirectoryEvent event);

   void entryQueryFailed(DirectoryEvent event);
}
