/*
 * Checks that a new HTTP session is refused until it logs in. Also checks that ending a session,
 * as a timeout would, logs its user out so that a watcher sees the user go offline.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;
import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Response;

import org.junit.Rule;
import org.junit.Test;

public class StartTest {

   @Rule
   public WebApp webApp = new WebApp();

   @Test
   public void refusesRequestsUntilLogin() throws Exception {
      Page page = webApp.page();
      // A page with no session yet is refused, and a login without parameters is refused with the
      // missing-fields error.
      assertEquals(403, page.get("/poll").status);
      Response login = page.get("/login");
      assertEquals(403, login.status);
      assertEquals("User id, password and host name must be specified", login.error());
   }

   @Test
   public void endOfHttpSessionLogsOut() throws Exception {
      Page bob = webApp.login("bob");
      Page alice = webApp.login("alice");
      // bob watches alice by id rather than his buddy list, so the updates awaited next are about
      // her alone.
      bob.get("/addListener", "listeners", "[{\"name\":\"statusupdate\",\"configuration\":"
            + "{\"listenOnBL\":false,\"addUsers\":[\"alice\"],\"removeUsers\":[]}}]");
      assertEquals(1L, field(bob.await(message("statusUpdate", "alice")), "message", "partner", "status"));

      // Invalidating alice's session on the server, without any logout request, should be enough
      // for bob to see status 0 and for her polls to be refused.
      webApp.endSession(alice);
      assertEquals(0L, field(bob.await(message("statusUpdate", "alice")), "message", "partner", "status"));
      assertEquals(403, alice.get("/poll").status);
   }
}
