package com.ibm.collaboration.realtime.webkit.http.messages.outgoing;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.internal.AbstractPollMessageQueue;

/**
 * Hears each entry added to a poll message queue, on the inserting thread.
 */
public interface PollMessageQueueListener {

   public void itemAdded(AbstractPollMessageQueue queue);
}
