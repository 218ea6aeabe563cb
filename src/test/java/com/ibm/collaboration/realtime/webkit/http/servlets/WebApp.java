package com.ibm.collaboration.realtime.webkit.http.servlets;

import static org.junit.Assert.assertNotNull;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * Starts the web app, as web.xml joins it, in an embedded Jetty on a free port before each test
 * and stops it after, which ends its HTTP sessions. Its pages talk HTTP to it, each with its own
 * HTTP session.
 */
public class WebApp extends ExternalResource {

   private Server server;
   private WebAppContext context;

   protected void before() throws Exception {
      server = new Server(0);
      context = new WebAppContext("src/main/webapp", "/");
      context.setParentLoaderPriority(true);
      server.setHandler(context);
      server.start();
      context.getSessionHandler().getSessionCache().setInvalidateOnShutdown(true);
   }

   protected void after() {
      try {
         server.stop();
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   public Page page() {
      return new Page();
   }

   /**
    * A page logged in as the user, with password "<user>-pw", once the login has completed.
    */
   public Page login(String user) throws Exception {
      Page page = new Page();
      page.get("/login", "userid", user, "password", user + "-pw", "host", "localhost");
      page.awaitLoggedIn(true);
      return page;
   }

   /**
    * Ends the page's HTTP session, as a timeout would.
    */
   public void endSession(Page page) {
      context.getSessionHandler().invalidate(page.cookie.replaceAll("JSESSIONID=|\\..*", ""));
   }

   /**
    * @return whether a poll entry is the message of this type about this partner
    */
   public static Predicate<JSONObject> message(String type, String partnerId) {
      return entry -> type.equals(entry.get("messageType"))
            && (partnerId == null || partnerId.equals(field(entry, "message", "partner", "id")));
   }

   /**
    * @return whether a poll entry is an error with this message
    */
   public static Predicate<JSONObject> error(String message) {
      return entry -> message.equals(field(entry, "commandError", "message"));
   }

   /**
    * @return the value at the path of names in nested JSON objects, or null
    */
   public static Object field(JSONObject json, String... path) {
      Object value = json;
      for (String name : path) {
         value = value instanceof JSONObject ? ((JSONObject) value).get(name) : null;
      }
      return value;
   }

   /**
    * An HTTP answer.
    */
   public static class Response {
      public final int status;
      public final String body;

      Response(int status, String body) {
         this.status = status;
         this.body = body;
      }

      public Object error() throws IOException {
         return ((JSONObject) JSONArray.parse("[" + body + "]").get(0)).get("error");
      }
   }

   /**
    * A browser page: its HTTP session, and the poll entries it has received and not yet taken.
    */
   public class Page {
      private String cookie;
      public final List<JSONObject> entries = new ArrayList<JSONObject>();

      /**
       * @param params parameter names, each followed by its value
       */
      public Response get(String path, String... params) throws IOException {
         return request("GET", path, params);
      }

      public Response post(String path, String... params) throws IOException {
         return request("POST", path, params);
      }

      private Response request(String method, String path, String... params) throws IOException {
         StringBuilder query = new StringBuilder();
         for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=')
                  .append(URLEncoder.encode(params[i + 1], "UTF-8"));
         }
         int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
         boolean isGet = method.equals("GET");
         HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port
               + path + (isGet && params.length > 0 ? "?" + query : "")).openConnection();
         connection.setRequestMethod(method);
         if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
         }
         if (!isGet) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
               out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
         }
         int status = connection.getResponseCode();
         String setCookie = connection.getHeaderField("Set-Cookie");
         if (setCookie != null) {
            cookie = setCookie.split(";")[0];
         }
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         try (InputStream in = status < 400 ? connection.getInputStream()
               : connection.getErrorStream()) {
            for (int b = in.read(); b >= 0; b = in.read()) {
               body.write(b);
            }
         }
         return new Response(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
      }

      /**
       * Waits until requests pass the login gate, or until they are refused again.
       */
      public void awaitLoggedIn(boolean loggedIn) throws Exception {
         for (int i = 0; i < 100 && (get("/").status == 403) == loggedIn; i++) {
            Thread.sleep(50);
         }
      }

      /**
       * Polls until an entry matches, and takes it; the entries before it stay.
       */
      public JSONObject await(Predicate<JSONObject> match) throws IOException {
         long end = System.currentTimeMillis() + 15000;
         do {
            JSONObject found = find(match);
            if (found != null) {
               entries.remove(found);
               return found;
            }
            Response poll = get("/poll");
            for (Object entry : JSONArray.parse(poll.body)) {
               entries.add((JSONObject) entry);
            }
         } while (System.currentTimeMillis() < end);
         assertNotNull("No matching entry in " + entries, null);
         return null;
      }

      /**
       * @return the first entry received so far that matches, or null
       */
      public JSONObject find(Predicate<JSONObject> match) {
         for (JSONObject entry : entries) {
            if (match.test(entry)) {
               return entry;
            }
         }
         return null;
      }
   }
}
