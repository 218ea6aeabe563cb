package com.ibm.collaboration.realtime.webkit;

/**
 * A request that Sametime cannot carry out. Its message goes to the page as a SametimeError.
 */
public class SametimeException extends Exception {

   private static final long serialVersionUID = 2390871652290785364L;

   public SametimeException(String message) {
      super(message);
   }
}
