/*
 * Drives the chat servlets through WebApp pages for two logged-in users and waits for the messages
 * each user's queue delivers. Each side has its own conversation id for the same chat, so bob's id
 * is read from his textConnectionOpened message and used for his later requests.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.error;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class ChatTest {

   @Rule
   public WebApp webApp = new WebApp();

   @Test
   public void chatsOneOnOne() throws Exception {
      Page alice = webApp.login("alice");
      Page bob = webApp.login("bob");
      alice.get("/chat/init");
      // Each page initializes chat before it starts or answers one.
      bob.get("/chat/init");

      alice.get("/chat/start", "conversationId", "c1", "inviteList", "bob");
      assertEquals("c1", field(alice.await(message("textConnectionOpened", "bob")), "message", "conversationId"));
      assertEquals(false, field(alice.await(message("richText", "bob")), "message", "richText"));
      String bobsId = (String) field(bob.await(message("textConnectionOpened", "alice")), "message", "conversationId");

      alice.get("/chat/send", "conversationId", "c1", "text", "<b>hi</b>");
      // Text sent as markup arrives escaped, so bob sees the tags as plain text.
      assertEquals("&lt;b&gt;hi&lt;/b&gt;", field(bob.await(message("chatReceive", "alice")), "message", "text"));

      bob.get("/chat/typing", "conversationId", bobsId, "isTyping", "true");
      assertEquals(true, field(alice.await(message("textTyping", "bob")), "message", "isTyping"));
      bob.get("/chat/send", "conversationId", bobsId, "text", "hello");
      assertEquals("hello", field(alice.await(message("chatReceive", "bob")), "message", "text"));

      alice.get("/chat/end", "conversationId", "c1");
      alice.await(message("textConnectionClosed", null));
      // Alice ending the chat closes it on both sides.
      bob.await(message("textConnectionClosed", "alice"));
   }

   @Test
   public void reportsChatErrors() throws Exception {
      Page alice = webApp.login("alice");
      alice.get("/chat/init");
      // A send without a conversationId fails in the request itself, while the later failures
      // arrive as queued errors that carry the failed command.
      assertEquals("Invalid chat command", alice.get("/chat/send", "text", "x").error());

      alice.get("/chat/start", "conversationId", "c2");
      alice.await(error("Empty chat invite list"));
      alice.get("/chat/send", "conversationId", "unknown", "text", "x");
      assertEquals("unknown", field(alice.await(error("Unable to send message")), "sametimeCommand", "conversationId"));
      alice.get("/chat/start", "conversationId", "c3", "inviteList", "dave");
      // dave has no page in this test, and the error echoes the invite list back as a list.
      assertEquals(Arrays.asList("dave"), field(alice.await(error("Unable to open im connection")), "sametimeCommand", "inviteList"));
   }
}
