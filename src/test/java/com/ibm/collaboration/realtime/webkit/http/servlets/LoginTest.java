/*
 * Checks the login gate over HTTP against the embedded web app. A user may log in with a password
 * or with a token. Missing fields or a wrong password are refused. Logging out ends the session
 * and sends a disconnect entry to a listener that registered for it.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;
import com.ibm.json.java.JSONObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;

public class LoginTest {

   @Rule
   public WebApp webApp = new WebApp();

   @Test
   public void logsInByPasswordOrToken() throws Exception {
      // webApp.login uses the password "alice-pw" and waits until the gate passes, so the first
      // poll can expect 200.
      Page alice = webApp.login("alice");
      assertEquals(200, alice.get("/poll").status);
      // A second login on a session that is already logged in carries only the host, and it is
      // still expected to answer 200 and leave the session usable.
      assertEquals(200, alice.post("/login", "host", "localhost").status);
      assertEquals(200, alice.get("/poll").status);

      Page bob = webApp.page();
      // The password is empty and a token is given, so the test expects bob to be logged in by the
      // token.
      bob.post("/login", "userid", "bob", "password", "", "token", "bob-token", "host",
            "localhost");
      // awaitLoggedIn retries "/" every 50 ms, up to 100 times, until it no longer answers 403.
      bob.awaitLoggedIn(true);
      assertEquals(200, bob.get("/poll").status);
   }

   @Test
   public void refusesMissingFieldsAndWrongPassword() throws Exception {
      // Each set leaves out one required value: the userid, both the password and the token (they
      // are empty), or the host.
      String[][] logins = { { "password", "alice-pw", "host", "localhost" },
            { "userid", "alice", "password", "", "token", "", "host", "localhost" },
            { "userid", "alice", "password", "alice-pw" } };
      for (String[] params : logins) {
         Page page = webApp.page();
         // Each case uses a fresh page, so no earlier session is logged in.
         assertEquals(403, page.get("/login", params).status);
         assertEquals("User id, password and host name must be specified",
               page.get("/login", params).error());
      }

      Page page = webApp.page();
      // A wrong password still gets 200 at once, so the refusal only shows later, when the poll is
      // refused.
      assertEquals(200, page.get("/login", "userid", "alice", "password", "bad", "host",
            "localhost").status);
      // Gives the failed login time to finish before the poll is checked.
      Thread.sleep(500);
      assertEquals(403, page.get("/poll").status);
   }

   @Test
   public void logoutDropsTheSessionAndTellsTheDisconnect() throws Exception {
      final Page alice = webApp.login("alice");
      alice.get("/addListener", "listeners", "[{\"name\":\"disconnect\"}]");
      // await keeps polling until a disconnect entry arrives, so it runs on another thread while
      // this thread logs out.
      CompletableFuture<JSONObject> waiting = CompletableFuture.supplyAsync(() -> {
         try {
            return alice.await(message("disconnect", null));
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      });
      // Lets the waiting poll start before the logout happens.
      Thread.sleep(300);
      assertEquals(200, alice.get("/logout").status);
      // The disconnect entry names the logged-out user as localPerson, and get waits at most 3
      // seconds for it.
      assertEquals("alice", field(waiting.get(3, TimeUnit.SECONDS), "message", "localPerson", "id"));
      alice.awaitLoggedIn(false);
      assertEquals(403, alice.get("/poll").status);
   }
}
