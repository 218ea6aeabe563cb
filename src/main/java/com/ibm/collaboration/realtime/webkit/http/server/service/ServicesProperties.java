/*
 * Holds a single Properties instance, loaded once from a classpath resource during class
 * initialization. It maps lookup keys such as "name:host" or "name:*" to service class names for
 * ServiceFactoryImpl. If the resource is missing or cannot be read, the error is logged and
 * rethrown as a RuntimeException, so class initialization fails and every later use of the class
 * fails as well.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServicesProperties extends Properties {

   private static final String FILE_NAME = "com/ibm/collaboration/realtime/webkit/http/server/service/services.properties";
   private static final Logger logger = Logger.getLogger(ServicesProperties.class.getName());
   private static final ServicesProperties prop;

   private ServicesProperties() {
      super();
   }
   
   public static ServicesProperties getServicesProperties() {
      if(logger.isLoggable(Level.FINER)) {
         logger.entering(ServicesProperties.class.getName(), "getServicesProperties()");
      }
      return prop;
   }

   static {
      ServicesProperties tmp = new ServicesProperties();

      InputStream is = ServicesProperties.class.getClassLoader().getResourceAsStream(FILE_NAME);

      try {

         // Turning a missing resource into an IOException that carries the path lets the single
         // catch block below log it.
         if(is == null) {
            throw new IOException(FILE_NAME);
         }
         
         tmp.load(is);
         
         is.close();
         
         // The final field is assigned only on success. The catch block always throws, which keeps
         // the field definitely assigned for the compiler.
         prop = tmp;
      }
      catch (IOException e) {
         if(logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE, "Unable to load properties", e);
         }
         throw new RuntimeException(e);
      }
   }
}
