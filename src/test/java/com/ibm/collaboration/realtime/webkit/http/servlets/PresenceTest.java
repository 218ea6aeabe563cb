/*
 * Checks statusupdate listeners over HTTP. A page that registers one receives statusUpdate entries
 * with status 1 while a watched user is logged in and 0 otherwise. The watched users come from the
 * buddy list or from users and groups the page adds and removes. Bad listener requests produce
 * errors. status builds the predicate for one partner's status, listen registers a listener with a
 * given configuration, and each page's await takes the matching entries out of its polls.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.error;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;
import com.ibm.json.java.JSONObject;

import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;

public class PresenceTest {

   @Rule
   public WebApp webApp = new WebApp();

   /**
    * The status is compared as a Long because json-simple parses whole JSON numbers as Long.
    */
   private static Predicate<JSONObject> status(String id, long status) {
      return message("statusUpdate", id).and(
            entry -> Long.valueOf(status).equals(field(entry, "message", "partner", "status")));
   }

   /**
    * lists is spliced in after removeUsers, so it must start with a comma, as in
    * ",\"addUsers\":[\"dave\"]". An empty string leaves both user lists empty.
    */
   private static void listen(Page page, boolean listenOnBL, String lists) throws Exception {
      page.get("/addListener", "listeners", "[{\"name\":\"statusupdate\",\"configuration\":"
            + "{\"listenOnBL\":" + listenOnBL + ",\"addUsers\":[],\"removeUsers\":[]" + lists + "}}]");
   }

   @Test
   public void watchesTheContactList() throws Exception {
      webApp.login("alice");
      Page bob = webApp.login("bob");
      // With listenOnBL true, bob hears about his buddy list: alice, who is logged in, as 1 and
      // carol, who is not yet, as 0.
      listen(bob, true, "");
      bob.await(status("alice", 1));
      bob.await(status("carol", 0));

      Page carol = webApp.login("carol");
      // carol's login is expected to report her as 1, with a location whose city is Boston.
      JSONObject online = bob.await(status("carol", 1));
      assertEquals("Boston", field(online, "message", "partner", "location", "city"));
      // Drops any entries still held, so the status 0 awaited next must come from carol's logout.
      bob.entries.clear();
      carol.get("/logout");
      // Once she is offline, the update is expected to carry no location.
      assertNull(field(bob.await(status("carol", 0)), "message", "partner", "location"));

      Page dave = webApp.login("dave");
      listen(dave, true, "");
      dave.await(status("alice", 1));
      // find looks only at entries already received, so this checks what arrived up to alice's
      // update.
      assertNull(dave.find(entry -> Boolean.FALSE.equals(entry.get("isMessage"))));
   }

   @Test
   public void watchesUsersAndGroups() throws Exception {
      Page alice = webApp.login("alice");
      Page bob = webApp.login("bob");
      // Watches only dave, who is still offline, so his first update is 0.
      listen(bob, false, ",\"addUsers\":[\"dave\"]");
      bob.await(status("dave", 0));
      Page dave = webApp.login("dave");
      bob.await(status("dave", 1));
      // dave is removed before his logout, so no update for that logout should reach bob. The
      // final find for dave checks this.
      listen(bob, false, ",\"removeUsers\":[\"dave\"]");
      dave.get("/logout");

      // Switching back to the buddy list brings alice as 1 and carol as 0 again.
      listen(bob, true, "");
      bob.await(status("alice", 1));
      bob.await(status("carol", 0));
      // Removing Friends is expected to stop alice's logout from being reported. Adding the group
      // back then reports her current status, 0.
      listen(bob, false, ",\"removeGroups\":[\"Friends\"]");
      alice.get("/logout");
      listen(bob, false, ",\"addGroups\":[\"Friends\"]");
      bob.await(status("alice", 0));
      // bob's polls have by now run past dave's logout, so any entry for dave would already have
      // been received.
      assertNull(bob.find(message("statusUpdate", "dave")));

      // Once the listener is removed, alice's new login must bring no statusUpdate. The
      // directoryInfo answer comes through the same poll, so awaiting it shows the poll has caught
      // up.
      bob.entries.clear();
      bob.get("/removeListener", "listeners", "[{\"name\":\"statusupdate\"}]");
      webApp.login("alice");
      bob.get("/directoryInfo/alice");
      bob.await(message("directoryInfo", null));
      assertNull(bob.find(message("statusUpdate", null)));
   }

   @Test
   public void reportsListenerErrors() throws Exception {
      Page carol = webApp.login("carol");
      // Request-level errors come back in the HTTP answer's error field. Errors in a listener's
      // content arrive later as poll entries with a commandError.
      assertEquals("Listener array must be specified", carol.get("/addListener").error());
      assertTrue(((String) carol.get("/addListener", "listeners", "{\"name\":\"statusupdate\"}")
            .error()).startsWith("Invalid listener array"));

      // presence is not a known listener name, and the error names it as presence.eventlistener.
      carol.get("/addListener", "listeners", "[{\"name\":\"presence\"}]");
      carol.await(error("Invalid event listener = presence.eventlistener"));
      // Without addUsers the configuration is refused, and the error names addListener as the
      // command.
      carol.get("/addListener", "listeners",
            "[{\"name\":\"statusupdate\",\"configuration\":{\"listenOnBL\":true,\"removeUsers\":[]}}]");
      assertEquals("addListener", field(carol.await(error("Invalid JSON configuration data")),
            "sametimeCommand", "command"));

      // carol's buddy list is expected to be empty, so the error is tied to the buddyList command
      // and the statusupdate listener.
      listen(carol, true, "");
      JSONObject empty = carol.await(error("Empty buddy list"));
      assertEquals("statusupdate", empty.get("sametimeEventListener"));
      assertEquals("buddyList", field(empty, "sametimeCommand", "command"));
   }
}
