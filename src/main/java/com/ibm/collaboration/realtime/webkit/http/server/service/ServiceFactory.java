/*
 * Defines the service names a caller passes to getSametimeService. These are combined with a host
 * to form lookup keys. The factory is Serializable, so an implementation's non-transient state
 * survives serialization.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service;

import java.io.Serializable;

public interface ServiceFactory extends Serializable {

   public static final String DIRECTORY_INFO = "directoryInfo";
   public static final String LOOKUP         = "lookup";
   public static final String PUBLIC_GROUP   = "publicGroup";
   public static final String BUDDYLIST   = "buddyList";
   public static final String MEETING   = "meeting";
   
   public SametimeService getSametimeService(String serviceName);
}
