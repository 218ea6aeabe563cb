/*
 * Stand-in for the community toolkit, which cannot be had here: logs a session's user in and out.
 * Sign-in is a plain stand-in: the password or token is checked against community.json and
 * anything else is refused.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunityService {
   /** Reason of a refused login: unknown user or wrong password or token. */
   public static final int NOT_AUTHORIZED = 1;

   private final STSession session;
   private final List<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();
   private Connection[] connectivity;
   private Login login;

   public CommunityService(STSession session) {
      this.session = session;
   }

   public void addLoginListener(LoginListener listener) {
      ((CopyOnWriteArrayList<LoginListener>) listeners).addIfAbsent(listener);
   }

   public void removeLoginListener(LoginListener listener) {
      listeners.remove(listener);
   }

   public void setConnectivity(Connection[] connectivity) {
      this.connectivity = connectivity;
   }

   public void loginByPassword(String host, String userName, String password, String loginType,
         InetAddress clientAddress, String clientVersion) {
      login(host, userName, password, null);
   }

   public void loginByToken(String host, String userName, String token, String loginType,
         InetAddress clientAddress, String clientVersion) {
      login(host, userName, null, token);
   }

   /**
    * The session property "host" becomes the host logged in to. The listeners hear loggedIn, or
    * loggedOut with NOT_AUTHORIZED.
    */
   private synchronized void login(String host, String userName, String password, String token) {
      session.setSessionProperty("host", host);
      Login newLogin = Community.getCommunity().login(session, userName, password, token);
      if (newLogin != null) {
         login = newLogin;
         tell(new LoginEvent(this, newLogin, 0), true);
      } else {
         tell(new LoginEvent(this, null, NOT_AUTHORIZED), false);
      }
   }

   public synchronized void logout() {
      if (login != null) {
         Community.getCommunity().logout(session);
         tell(new LoginEvent(this, login, 0), false);
         login = null;
      }
   }

   public synchronized boolean isLoggedIn() {
      return login != null;
   }

   private void tell(final LoginEvent event, final boolean loggedIn) {
      session.post(() -> {
         for (LoginListener listener : listeners) {
            if (loggedIn) {
               listener.loggedIn(event);
            } else {
               listener.loggedOut(event);
            }
         }
      });
   }
}
