package com.ibm.collaboration.realtime.webkit.http.messages.outgoing.internal;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueueListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of a poll message queue. Subclasses notify them while holding the lock of the
 * listeners collection.
 */
public abstract class AbstractPollMessageQueue implements Serializable {

   private static final long serialVersionUID = 5284766409175328510L;

   protected final List<PollMessageQueueListener> listeners =
         new ArrayList<PollMessageQueueListener>();

   public void addPollMessageQueueListener(PollMessageQueueListener listener) {
      synchronized (listeners) {
         listeners.add(listener);
      }
   }

   public void removePollMessageQueueListener(PollMessageQueueListener listener) {
      synchronized (listeners) {
         listeners.remove(listener);
      }
   }
}
