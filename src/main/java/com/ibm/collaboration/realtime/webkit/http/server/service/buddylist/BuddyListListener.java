/*
 * Callback pair that delivers a retrieved buddy list or the error that stopped its retrieval.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;

public interface BuddyListListener {

    void buddyListRetrieved(BuddyList buddyList);

    void buddyListRetrieveFailed(SametimeError error);
}
