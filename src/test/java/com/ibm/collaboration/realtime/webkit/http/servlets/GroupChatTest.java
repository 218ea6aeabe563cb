/*
 * Runs three-user group chats through the chat servlets: one inviting two people at once, and one
 * upgrading a one-on-one chat by inviting a third person. Each invitee learns its own conversation
 * id from the invite message and uses it to join, type and end, while the inviter keeps its
 * original id. The login helper also calls /chat/init so every page can chat.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;
import com.ibm.json.java.JSONObject;

import org.junit.Rule;
import org.junit.Test;

public class GroupChatTest {

   @Rule
   public WebApp webApp = new WebApp();

   private Page login(String user) throws Exception {
      Page page = webApp.login(user);
      page.get("/chat/init");
      return page;
   }

   private static String conversationId(JSONObject entry) {
      // Every message entry carries its conversation id under message.conversationId.
      return (String) field(entry, "message", "conversationId");
   }

   @Test
   public void chatsInAGroup() throws Exception {
      Page alice = login("alice");
      Page bob = login("bob");
      Page carol = login("carol");
      alice.get("/chat/start", "conversationId", "c2", "inviteList", "bob", "inviteList", "carol",
            "inviteTopic", "Plans");
      JSONObject invite = bob.await(message("mtmInviteMessage", "alice"));
      assertEquals("Plans", field(invite, "message", "meetingName"));
      String bobsId = conversationId(invite);
      String carolsId = conversationId(carol.await(message("mtmInviteMessage", "alice")));

      bob.get("/chat/join", "conversationId", bobsId);
      // Joining reports bob's own entry to him as well as alice's presence.
      assertEquals(true, field(bob.await(message("mtmUserEnterExitMessage", "bob")), "message", "enter"));
      bob.await(message("mtmUserEnterExitMessage", "alice"));
      alice.await(message("mtmUserEnterExitMessage", "bob"));
      // Alice sees bob's acceptance under her own id, c2, not under bob's.
      assertEquals("c2", conversationId(alice.await(message("mtmInviteAcceptMessage", "bob"))));
      carol.get("/chat/end", "conversationId", carolsId);
      // Ending a chat one was only invited to declines the invitation.
      alice.await(message("mtmInviteDeclineMessage", "carol"));

      alice.get("/chat/send", "conversationId", "c2", "text", "hi all");
      assertEquals("hi all", field(bob.await(message("mtmTextReceivedMessage", "alice")), "message", "text"));
      bob.get("/chat/typing", "conversationId", bobsId, "isTyping", "true");
      alice.await(message("textTyping", "bob"));
      // Alice gets no text echo of her own group message, and the typing notice uses the
      // one-on-one textTyping type.
      assertNull(alice.find(message("mtmTextReceivedMessage", null)));

      bob.get("/chat/end", "conversationId", bobsId);
      bob.await(message("mtmTextConnectionClosed", "bob"));
      // Leaving sends the leaver mtmTextConnectionClosed and sends the others an exit with enter
      // false.
      assertEquals(false, field(alice.await(message("mtmUserEnterExitMessage", "bob")), "message", "enter"));
   }

   @Test
   public void invitesIntoAOneOnOneChat() throws Exception {
      Page alice = login("alice");
      Page bob = login("bob");
      Page carol = login("carol");
      alice.get("/chat/start", "conversationId", "c1", "inviteList", "bob");
      String bobsId = conversationId(bob.await(message("textConnectionOpened", "alice")));
      alice.await(message("textConnectionOpened", "bob"));

      alice.get("/chat/invite", "conversationId", "c1", "inviteList", "carol");
      // Inviting someone into a one-on-one chat first upgrades it for the inviter.
      alice.await(message("mtmUpgradeMessage", "alice"));
      String carolsId = conversationId(carol.await(message("mtmInviteMessage", "alice")));
      carol.get("/chat/join", "conversationId", carolsId);
      alice.await(message("mtmInviteAcceptMessage", "carol"));
      bob.await(message("mtmUserEnterExitMessage", "carol"));

      alice.get("/chat/send", "conversationId", "c1", "text", "now three");
      // After the upgrade, bob keeps the id from the one-on-one chat and carol keeps the id from
      // her invite.
      assertEquals(bobsId, conversationId(bob.await(message("mtmTextReceivedMessage", "alice"))));
      assertEquals(carolsId, conversationId(carol.await(message("mtmTextReceivedMessage", "alice"))));
   }
}
