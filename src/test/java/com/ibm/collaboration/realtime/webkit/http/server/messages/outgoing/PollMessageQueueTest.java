/*
 * Checks that PollMessageQueue keeps messages and command errors in insertion order, fires its
 * listener once for each accepted entry, and empties itself when read as a JSON array. It also
 * checks that an entry missing its type, payload, command or error is dropped without notifying
 * the listener.
 */
package com.ibm.collaboration.realtime.webkit.http.server.messages.outgoing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.webkit.commands.JoinChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PollMessageQueueTest {

   private final PollMessageQueue queue = new PollMessageQueue();
   private final AtomicInteger added = new AtomicInteger();

   {
      // An instance initializer, so the fresh queue JUnit creates for each test gets a listener
      // that counts accepted inserts; the counts asserted below depend on it.
      queue.addPollMessageQueueListener(q -> added.incrementAndGet());
   }

   @Test
   public void queuesMessagesAndErrorsInOrderEachOnce() {
      SametimeError error = new SametimeError("failed", 7);
      queue.insertMessage("text", "hello");
      queue.insertMessage("error", error);
      queue.insertError(new JoinChatCommand("c1"), error);
      queue.insertError("statusupdate", new JoinChatCommand("c2"), error);
      assertEquals(4, added.get());

      JSONArray entries = queue.getJSONArray();
      assertEquals(4, entries.size());
      JSONObject text = (JSONObject) entries.get(0);
      assertEquals(Boolean.TRUE, text.get("isMessage"));
      assertEquals("text", text.get("messageType"));
      assertEquals("hello", text.get("message"));
      assertEquals(error.getJSONObject(), ((JSONObject) entries.get(1)).get("message"));

      JSONObject commandError = (JSONObject) entries.get(2);
      assertEquals(Boolean.FALSE, commandError.get("isMessage"));
      // A command error inserted without a listener name has no sametimeEventListener key, unlike
      // the fourth entry.
      assertFalse(commandError.containsKey("sametimeEventListener"));
      assertEquals("c1", ((JSONObject) commandError.get("sametimeCommand")).get("conversationId"));
      assertEquals(error.getJSONObject(), commandError.get("commandError"));
      assertEquals("statusupdate", ((JSONObject) entries.get(3)).get("sametimeEventListener"));

      // Reading the array drains the queue, so a second read returns no entries.
      assertTrue(queue.isEmpty());
      assertEquals(0, queue.getJSONArray().size());
   }

   @Test
   public void dropsEntriesWithoutTypeOrPayloadOrCommandOrError() {
      queue.insertMessage(null, "hello");
      // The cast selects which insertMessage overload receives the null payload.
      queue.insertMessage("text", (String) null);
      queue.insertError(null, new SametimeError("failed"));
      queue.insertError(new JoinChatCommand("c1"), null);
      assertTrue(queue.isEmpty());
      assertEquals(0, added.get());
   }
}
