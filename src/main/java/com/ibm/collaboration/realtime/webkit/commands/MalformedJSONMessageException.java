package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.SametimeException;

/**
 * JSON from the page that does not have the form a command needs.
 */
public class MalformedJSONMessageException extends SametimeException {

   private static final long serialVersionUID = -6127463207518946301L;

   public MalformedJSONMessageException(String message) {
      super(message);
   }
}
