package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;

/**
 * A request handler does not take the request's HTTP method.
 */
public class UnsupportedMethodException extends SametimeException {

   private static final long serialVersionUID = 8043188713922466127L;

   public UnsupportedMethodException(String message) {
      super(message);
   }
}
