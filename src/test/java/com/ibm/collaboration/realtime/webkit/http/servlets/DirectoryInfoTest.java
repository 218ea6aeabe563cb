/*
 * Looks up directory entries by id through /directoryInfo/<id>: a known id arrives as a queued
 * directoryInfo message, an unknown id as a queued error naming the command and the id, and a
 * missing id fails the request itself.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.error;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.field;
import static com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.message;
import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.webkit.http.servlets.WebApp.Page;
import com.ibm.json.java.JSONObject;

import org.junit.Rule;
import org.junit.Test;

public class DirectoryInfoTest {

   @Rule
   public WebApp webApp = new WebApp();

   @Test
   public void looksUpDirectoryEntries() throws Exception {
      Page alice = webApp.login("alice");
      alice.get("/directoryInfo/bob");
      JSONObject info = (JSONObject) alice.await(message("directoryInfo", null)).get("message");
      assertEquals("bob", info.get("id"));
      assertEquals("Bob Brown", info.get("displayName"));
      assertEquals("bob@example.com", info.get("email"));

      alice.get("/directoryInfo/nobody");
      JSONObject failed = alice.await(error("Unable to retrieve directory info"));
      assertEquals("directoryInfo", field(failed, "sametimeCommand", "command"));
      assertEquals("nobody", field(failed, "sametimeCommand", "id"));

      // With no id in the path, the request fails at once instead of queuing an error.
      assertEquals("Invalid directory info query", alice.get("/directoryInfo").error());
   }
}
