package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.http.server.messages.outgoing.PollMessageQueue;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AuthImpl;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * One page's session with the community, kept in the HTTP session under "stSession". Its toolkit
 * session is the attribute "stServerAppSession". When the HTTP session drops it, at logout or
 * when the HTTP session ends, the toolkit session is unloaded.
 */
public class SametimeSession implements HttpSessionBindingListener {

   private final Map<String, Object> attributes = new HashMap<String, Object>();
   private final PollMessageQueue queue = new PollMessageQueue();
   private final PersonCache personCache = new PersonCache();
   private final GroupCache groupCache = new GroupCache();
   private final SametimeEventListenerFactory eventListenerFactory =
         new SametimeEventListenerFactory(this);
   private volatile AuthImpl auth;

   public SametimeSession(STSession stSession) {
      setAttribute("stServerAppSession", stSession);
   }

   public synchronized Object getAttribute(String name) {
      return attributes.get(name);
   }

   public synchronized void setAttribute(String name, Object value) {
      attributes.put(name, value);
   }

   /**
    * @return the person of the login's ImConnectedMessage, or null before the login completes
    */
   public Person getLocalPerson() {
      AuthImpl current = auth;
      return current == null || current.getImConnectedMessage() == null ? null
            : current.getImConnectedMessage().getLocalPerson();
   }

   public PollMessageQueue getQueue() {
      return queue;
   }

   public PersonCache getPersonCache() {
      return personCache;
   }

   public GroupCache getGroupCache() {
      return groupCache;
   }

   public AuthImpl getAuth() {
      return auth;
   }

   public void setAuth(AuthImpl auth) {
      this.auth = auth;
   }

   public SametimeEventListenerFactory getSametimeEventListenerFactory() {
      return eventListenerFactory;
   }

   public void valueBound(HttpSessionBindingEvent event) {
   }

   public void valueUnbound(HttpSessionBindingEvent event) {
      SessionUtil.unloadSametimeSession(this);
   }

   public String toString() {
      return "SametimeSession of " + getLocalPerson();
   }
}
