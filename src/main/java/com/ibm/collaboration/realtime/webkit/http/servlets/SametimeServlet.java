/*
 * Routes every request by its first path token, after checking login. On the first request of an
 * HTTP session it builds the SametimeSession and a handler map, and stores both in the HTTP
 * session. Later requests reuse them. poll, addListener and removeListener are handled before the
 * map lookup. Any other known token goes to its handler's doGet or doPost.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueueListener;
import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.internal.AbstractPollMessageQueue;
import com.ibm.collaboration.realtime.webkit.http.server.messages.outgoing.PollMessageQueue;
import com.ibm.collaboration.realtime.webkit.http.server.session.DirectoryInfoHandler;
import com.ibm.collaboration.realtime.webkit.http.server.session.LoginHandler;
import com.ibm.collaboration.realtime.webkit.http.server.session.LogoutHandler;
import com.ibm.collaboration.realtime.webkit.http.server.session.STChatHandler;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.RequestHandler;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AuthImpl;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The web app's one servlet. Path token 0 picks what answers: login, logout, directoryInfo, chat,
 * addListener, removeListener or poll. Each HTTP session gets a SametimeSession with a new toolkit
 * session, and its own request handlers. Until the login completes, every request but login is
 * refused with 403.
 */
public class SametimeServlet extends HttpServlet {

   private static final long serialVersionUID = -4410329187531602914L;

   private static final Logger logger = Logger.getLogger(SametimeServlet.class.getName());

   /**
    * How long a poll waits, in milliseconds, while the queue is empty.
    */
   private static final long POLL_TIMEOUT = 5000;

   protected void doGet(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
      handle(request, response, false);
   }

   protected void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
      handle(request, response, true);
   }

   private void handle(HttpServletRequest request, HttpServletResponse response, boolean isPost)
         throws ServletException, IOException {
      String[] pathTokens = ServletUtil.getPathTokens(request);
      // A request with no path info gives the command "". That is not "login", so it gets 403
      // before login and "Unknown request" with 400 after.
      String command = pathTokens.length > 0 ? pathTokens[0] : "";
      HttpSession httpSession = request.getSession(true);
      SametimeSession session;
      Map<String, RequestHandler> handlers;
      // Creation happens under the HTTP session's lock, so two first requests of one session build
      // only one SametimeSession and one handler map.
      synchronized (httpSession) {
         session = (SametimeSession) httpSession.getAttribute("stSession");
         if (session == null) {
            // The toolkit session is named after the HTTP session id, one per HTTP session.
            session = new SametimeSession(new STSession(httpSession.getId()));
            handlers = new HashMap<String, RequestHandler>();
            handlers.put("login", new LoginHandler());
            handlers.put("logout", new LogoutHandler());
            handlers.put("directoryInfo", new DirectoryInfoHandler());
            handlers.put("chat", new STChatHandler());
            // Each handler gets the session before any request reaches it.
            for (RequestHandler handler : handlers.values()) {
               handler.setSametimeSession(session);
            }
            httpSession.setAttribute("commandHandlerFactory", handlers);
            httpSession.setAttribute("eventHandlerFactory",
                  session.getSametimeEventListenerFactory());
            // Storing the SametimeSession binds it to the HTTP session. Its valueUnbound unloads
            // the toolkit session when the attribute is later removed or the HTTP session ends.
            httpSession.setAttribute("stSession", session);
            if (logger.isLoggable(Level.FINE)) {
               logger.fine("New session for HTTP session = " + httpSession.getId());
            }
         }
         // Read again from the attribute so that requests after the first get the map built
         // earlier.
         handlers = (Map<String, RequestHandler>) httpSession.getAttribute("commandHandlerFactory");
      }

      AuthImpl auth = (AuthImpl) httpSession.getAttribute("auth");
      // Login is the one command exempt from the check. For example, GET /chat/start before login
      // gets 403 "Not logged in"; after login it reaches the chat handler's doGet.
      if (!command.equals("login") && (auth == null || !auth.isAuthenticated())) {
         ResponseWriter.write(request, response,
               new ErrorResponse(HttpServletResponse.SC_FORBIDDEN, "Not logged in"));
         return;
      }
      try {
         // These three commands are checked before the map, since the map holds no handler for
         // them.
         if (command.equals("poll")) {
            poll(request, response, session.getQueue());
         } else if (command.equals("addListener") || command.equals("removeListener")) {
            SessionUtil.handleAddRemoveListener(request, response, command.equals("addListener"),
                  session);
         } else if (!handlers.containsKey(command)) {
            ResponseWriter.write(request, response,
                  new ErrorResponse("Unknown request = " + command));
         } else if (isPost) {
            // A handler that does not override doGet or doPost throws UnsupportedMethodException,
            // which the catch below answers with 405.
            handlers.get(command).doPost(request, response);
         } else {
            handlers.get(command).doGet(request, response);
         }
      } catch (UnsupportedMethodException e) {
         if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Unsupported method for " + command, e);
         }
         ResponseWriter.write(request, response,
               new ErrorResponse(HttpServletResponse.SC_METHOD_NOT_ALLOWED, e.getMessage()));
      }
   }

   /**
    * Answers the queued entries. While the queue is empty it waits up to POLL_TIMEOUT, woken by
    * the first entry added.
    */
   private void poll(HttpServletRequest request, HttpServletResponse response,
         PollMessageQueue queue) throws IOException {
      // A new lock per poll request, so the listener wakes only this request.
      final Object lock = new Object();
      PollMessageQueueListener listener = new PollMessageQueueListener() {
         public void itemAdded(AbstractPollMessageQueue q) {
            synchronized (lock) {
               lock.notifyAll();
            }
         }
      };
      // The listener is added before the emptiness check, so an entry added after the check still
      // wakes the wait.
      queue.addPollMessageQueueListener(listener);
      try {
         // The check and the wait both run under the lock that itemAdded takes, so a notify cannot
         // fall between them. An entry added before the check makes isEmpty false, and there is no
         // wait.
         synchronized (lock) {
            if (queue.isEmpty()) {
               // After a timeout with nothing added, the poll still answers after about 5000 ms,
               // with whatever the queue then holds.
               lock.wait(POLL_TIMEOUT);
            }
         }
      } catch (InterruptedException e) {
         // The thread's interrupt flag is restored, and the answer is still written.
         Thread.currentThread().interrupt();
      } finally {
         // Removed on every path, so listeners do not pile up on the queue across polls.
         queue.removePollMessageQueueListener(listener);
      }
      ResponseWriter.write(request, response,
            new CommandResponse(HttpServletResponse.SC_OK, queue.getJSONArray()));
   }
}
