package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;

/**
 * No event listener has the name asked for.
 */
public class InvalidEventListenerException extends SametimeException {

   private static final long serialVersionUID = -3571302458190772214L;

   public InvalidEventListenerException(String message) {
      super(message);
   }
}
