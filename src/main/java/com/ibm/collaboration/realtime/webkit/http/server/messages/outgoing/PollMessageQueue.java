/*
 * Collects outgoing JSON envelopes for a client that polls, and hands them over in batches. The
 * public insertMessage overloads all end in the private Object overload, which wraps the payload
 * as {isMessage:true, messageType, message}. The insertError overloads build {isMessage:false,
 * optional sametimeEventListener, sametimeCommand, commandError}. Each accepted envelope is added
 * to the blocking queue and then reported through itemAdded to every listener in the inherited
 * listeners collection. getJSONArray drains the queue, so an envelope is handed out by one call
 * only.
 */
package com.ibm.collaboration.realtime.webkit.http.server.messages.outgoing;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueueListener;
import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.internal.AbstractPollMessageQueue;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PollMessageQueue extends AbstractPollMessageQueue {

   private static final long serialVersionUID = -1842473902625840932L;

   public static final Logger logger = Logger.getLogger(PollMessageQueue.class.getName());

   /**
    * Transient, so it is null after deserialization and queued envelopes are lost. Every use goes
    * through getQueue, which then creates an empty queue. No capacity is given, so the bound is
    * Integer.MAX_VALUE.
    */
   private transient BlockingQueue<JSONObject> queue;

   public PollMessageQueue() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "PollMessageQueue()");
      }
      queue = new LinkedBlockingQueue<JSONObject>();
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(), "PollMessageQueue()");
      }
   }

   public void insertMessage(String messageType, String jsonString) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertMessage(messageType, jsonString)", new Object[] {
                     messageType, jsonString });
      }
      // The cast to Object selects the private overload. Without it, the call would resolve to
      // this same String overload and recurse. The string is stored as text, not parsed into JSON.
      insertMessage(messageType, (Object) jsonString);
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertMessage(messageType, jsonString)", new Object[] {
                     messageType, jsonString });
      }
   }
   
   public void insertMessage(String messageType, JSONIsable obj) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertMessage(messageType, obj)", new Object[] {
                     messageType, obj });
      }
      // obj must not be null, because getJSONObject is called on it before any null check. Its
      // JSON form is then routed to another overload by the declared type of that result.
      insertMessage(messageType, obj.getJSONObject());
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertMessage(messageType, obj)", new Object[] {
                     messageType, obj });
      }
   }

   public void insertMessage(String messageType, JSONArtifact obj) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertMessage(messageType, json)", new Object[] {
                     messageType, obj });
      }
      // As with the String overload, the Object cast sends the call to the private method instead
      // of back into this one.
      insertMessage(messageType, (Object) obj);
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertMessage(messageType, json)", new Object[] {
                     messageType, obj });
      }
   }

   private void insertMessage(String messageType, Object jsonObject) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertMessage(messageType, json)", new Object[] {
                     messageType, jsonObject });
      }
      // If either argument is null, nothing is queued and no listener is notified, without any
      // error. For example, ("status", "{}") queues
      // {"isMessage":true,"messageType":"status","message":"{}"}.
      if ((messageType != null) && (jsonObject != null)) {
         JSONObject json = new JSONObject();
         json.put("isMessage", new Boolean(true));
         json.put("messageType", messageType);
         json.put("message", jsonObject);
         if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Inserting into queue = " + json);
         }
         // The envelope is added before the listeners are notified, so a listener that reads the
         // queue inside itemAdded already sees it.
         getQueue().add(json);
         notifyListeners();
      }
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertMessage(messageType, json)", new Object[] {
                     messageType, jsonObject });
      }
   }

   public void insertError(SametimeCommand command, JSONIsable error) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertError(command, error)", new Object[] { command, error });
      }
      // Passing a null event listener means the envelope gets no sametimeEventListener key.
      insertError(null, command, error);
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertError(command, error)", new Object[] { command, error });
      }
   }
   
   public void insertError(String eventListener, SametimeCommand command,
         JSONIsable error) {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(),
               "insertError(eventListener, command, error)", new Object[] {
                     eventListener, command, error });
      }

      // A missing command or error drops the call silently. The false isMessage flag is what lets
      // a consumer tell error envelopes from ordinary messages.
      if ((command != null) && (error != null)) {
         JSONObject json = new JSONObject();
         json.put("isMessage", new Boolean(false));
         if (eventListener != null) {
            json.put("sametimeEventListener", eventListener);
         }
         json.put("sametimeCommand", command.getJSONObject());
         json.put("commandError", error.getJSONObject());
         getQueue().add(json);

         notifyListeners();
      }
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(),
               "insertError(eventListener, command, error)", new Object[] {
                     eventListener, command, error });
      }
   }

   /**
    * Runs on the inserting thread and holds the lock on listeners while it iterates. Code that
    * changes the collection under the same lock waits until every itemAdded call has returned.
    */
   private void notifyListeners() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(), "notifyListeners()");
      }
      synchronized (listeners) {
         Iterator<PollMessageQueueListener> iter = listeners.iterator();
         while (iter.hasNext()) {
            PollMessageQueueListener listener = iter.next();
            listener.itemAdded(this);
         }
      }
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(), "notifyListeners()");
      }
   }

   public boolean isEmpty() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(), "isEmpty()");
      }
      boolean isEmpty = getQueue().isEmpty();

      if (logger.isLoggable(Level.FINEST)) {
         logger.finest("isEmpty = " + isEmpty);
      }
      return isEmpty;
   }

   public JSONArray getJSONArray() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(), "getJSONArray()");
      }
      JSONArray arr = new JSONArray();
      // drainTo moves every element present at that moment into the array and removes it from the
      // queue. An empty queue gives an empty array. Envelopes inserted after the drain wait for
      // the next call.
      getQueue().drainTo(arr);

      if (logger.isLoggable(Level.FINEST)) {
         logger.finest("Number of items in array = " + arr.size());
      }
      return arr;
   }

   public void clear() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(), "clear()");
      }
      // Discards the pending envelopes without notifying any listener.
      getQueue().clear();
      if (logger.isLoggable(Level.FINER)) {
         logger.exiting(PollMessageQueue.class.getName(), "clear()");
      }
   }

   private BlockingQueue<JSONObject> getQueue() {
      if (logger.isLoggable(Level.FINER)) {
         logger.entering(PollMessageQueue.class.getName(), "getQueue()");
      }
      // Recreates the queue when deserialization has left the transient field null.
      if (queue == null) {
         queue = new LinkedBlockingQueue<JSONObject>();
      }
      return queue;
   }
}
