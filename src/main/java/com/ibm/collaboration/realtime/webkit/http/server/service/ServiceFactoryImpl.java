/*
 * Creates and caches one service instance per lookup key for a single session. getSametimeService
 * first tries "name:host", or "name:*" when the host is null or empty. It checks the cache, then
 * ServicesProperties. If no class is configured for the key, it retries with "name:*". The class
 * found is instantiated through its no-argument constructor, given the session, and cached under
 * the key that matched. All lookup runs inside a lock on the factory.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service;

import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceFactoryImpl implements ServiceFactory {

   private static final long serialVersionUID = 7336937908613785888L;

   private SametimeSession session;
   private STSession stSession;
   private String host;
   
   private transient Map<String, SametimeService> services;

   private static final Logger logger = Logger.getLogger(ServiceFactoryImpl.class.getName());
   
   public ServiceFactoryImpl(SametimeSession session) {
      this.session = session;
      this.stSession = SessionUtil.getSTSession(this.session);
      // The host is read once here, so a later change to the session's "host" property does not
      // affect lookups.
      host = (String) stSession.getSessionProperty("host");
      services = new HashMap<String, SametimeService>();
   }
   
   public SametimeService getSametimeService(String name) {
      if(logger.isLoggable(Level.FINER)) {
         logger.entering(ServiceFactoryImpl.class.getName(), "getSametimeService(name)", name);
      }
      SametimeService res = null;
      synchronized (this) {
         // For example, with name "lookup" and host "h1", the key is "lookup:h1". If no class is
         // configured for it, the key becomes "lookup:*".
         String lookupKey = name + ":";
         if(host == null || host.equals("")) {
            lookupKey += "*";
         } else {
            lookupKey += host;
         }

         // Returning inside the synchronized block releases the lock, and every caller receives
         // the same cached instance.
         if(getServices().containsKey(lookupKey)) {
            return getServices().get(lookupKey);
         }

         String className = ServicesProperties.getServicesProperties().getProperty(lookupKey);
         
         if(className == null) {
            lookupKey = name + ":*";

            if(getServices().containsKey(lookupKey)) {
               return getServices().get(lookupKey);
            }

            className = ServicesProperties.getServicesProperties().getProperty(lookupKey);
         }

         if(className != null) {
            try {
               Class<?> c = Class.forName(className);
               Object o = c.newInstance();

               // A class that does not implement SametimeService is created and then dropped: null
               // is returned and nothing is cached, so the next call repeats the attempt.
               if(o instanceof SametimeService) {
                  SametimeService service = (SametimeService) o;
                  
                  service.setSametimeSession(session);

                  // A fallback hit is cached under "name:*". Later calls for that name still look
                  // up the host key in the properties before they reach the cached wildcard entry.
                  getServices().put(lookupKey, service);
                  
                  res = service;
               }
            }catch (ClassNotFoundException e) {
               if(logger.isLoggable(Level.SEVERE)) {
                  logger.log(Level.SEVERE, "Unable to instantiate class = " + className, e);
               }
            }
            catch (IllegalAccessException e) {
               if(logger.isLoggable(Level.SEVERE)) {
                  logger.log(Level.SEVERE, "Unable to instantiate class = " + className, e);
               }
            }
            catch (InstantiationException e) {
               if(logger.isLoggable(Level.SEVERE)) {
                  logger.log(Level.SEVERE, "Unable to instantiate class = " + className, e);
               }
            }
         }
      }
      
      return res;
   }
   
   /**
    * Rebuilds the transient cache after deserialization. It is called only while the lock in
    * getSametimeService is held.
    */
   private Map<String, SametimeService> getServices() {
      if(logger.isLoggable(Level.FINER)) {
         logger.entering(ServiceFactoryImpl.class.getName(), "getServices()");
      }
      if(services == null) {
         services = new HashMap<String, SametimeService>();
      }
      
      return services;
   }
   
}
