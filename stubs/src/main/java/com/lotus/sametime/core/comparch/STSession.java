/*
 * Stand-in for the community toolkit, which cannot be had here: a toolkit session.
 * It loads every component of the stand-in and runs their events on its own toolkit thread.
 */
package com.lotus.sametime.core.comparch;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.community.Community;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.directory.DirectoryService;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.storage.StorageService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One user's connection to the community. Events never arrive inside the call that caused them:
 * they run one after the other on this session's toolkit thread.
 */
public class STSession {
   private static final Logger logger = Logger.getLogger(STSession.class.getName());

   private final Map<String, Object> properties = new HashMap<String, Object>();
   private final Map<String, Object> components = new HashMap<String, Object>();
   private final ExecutorService toolkitThread;

   public STSession(final String name) {
      toolkitThread = Executors.newSingleThreadExecutor(r -> {
         Thread thread = new Thread(r, "STSession " + name);
         thread.setDaemon(true);
         return thread;
      });
      components.put("com.lotus.sametime.community.STBase", new CommunityService(this));
      components.put("com.lotus.sametime.awareness.AwarenessComp", new AwarenessService(this));
      components.put("com.lotus.sametime.location.LocationComp", new LocationService(this));
      components.put("com.lotus.sametime.storage.StorageComp", new StorageService(this));
      components.put("com.lotus.sametime.buddylist.BLComp", new BLService(this));
      components.put("com.lotus.sametime.im.ImComp", new InstantMessagingService(this));
      components.put("com.lotus.sametime.places.PlacesComp", new PlacesService(this));
      components.put("com.lotus.sametime.directory.DirectoryComp", new DirectoryService(this));
   }

   /**
    * @return the component loaded under this name, or null
    */
   public Object getCompApi(String name) {
      return components.get(name);
   }

   public synchronized Object getSessionProperty(String key) {
      return properties.get(key);
   }

   public synchronized void setSessionProperty(String key, Object value) {
      properties.put(key, value);
   }

   /**
    * Stops the toolkit thread once the events already queued have run; later events are dropped.
    */
   public void unloadSession() {
      Community.getCommunity().unload(this);
      toolkitThread.shutdown();
   }

   /**
    * Runs an event on this session's toolkit thread.
    */
   public void post(final Runnable event) {
      try {
         toolkitThread.execute(() -> {
            try {
               event.run();
            } catch (RuntimeException e) {
               logger.log(Level.SEVERE, "Event listener failed", e);
            }
         });
      } catch (RejectedExecutionException e) {
         logger.fine("Event dropped: the session is unloaded");
      }
   }
}
