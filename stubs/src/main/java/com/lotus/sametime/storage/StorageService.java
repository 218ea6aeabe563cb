/*
 * Stand-in for the community toolkit, which cannot be had here: each user's stored attributes,
 * read from community.json.
 */
package com.lotus.sametime.storage;

import com.lotus.sametime.community.Community;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STAttribute;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageService {
   /** Request result: the attribute is found. */
   public static final int FOUND = 0;
   /** Request result: no attribute is stored under the key. */
   public static final int NOT_STORED = 17;

   private static final AtomicInteger requests = new AtomicInteger(1000);

   private final STSession session;
   private final List<StorageServiceListener> listeners =
         new CopyOnWriteArrayList<StorageServiceListener>();

   public StorageService(STSession session) {
      this.session = session;
   }

   public void addStorageServiceListener(StorageServiceListener listener) {
      listeners.add(listener);
   }

   /**
    * Queries an attribute of the logged-in user. The listeners hear attrQueried with the request
    * id returned here, the very same Integer object.
    */
   public Integer queryAttr(int key) {
      Integer requestId = new Integer(requests.incrementAndGet());
      Community community = Community.getCommunity();
      STAttribute attribute = community.getAttribute(community.getUserId(session), key);
      final StorageEvent event = attribute == null
            ? new StorageEvent(this, requestId, NOT_STORED, null)
            : new StorageEvent(this, requestId, FOUND, Collections.singletonList(attribute));
      session.post(() -> listeners.forEach(listener -> listener.attrQueried(event)));
      return requestId;
   }
}
