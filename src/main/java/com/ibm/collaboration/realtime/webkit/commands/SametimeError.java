package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.json.java.JSONObject;

/**
 * Why a command failed: a message and the community's reason code, 0 when there is none.
 */
public class SametimeError implements JSONIsable {

   private final String message;
   private final int reason;

   public SametimeError(String message) {
      this(message, 0);
   }

   public SametimeError(String message, int reason) {
      this.message = message;
      this.reason = reason;
   }

   public JSONObject getJSONObject() {
      JSONObject json = new JSONObject();
      json.put("message", message);
      json.put("reason", new Integer(reason));
      return json;
   }

   public String toString() {
      return message + " (" + reason + ")";
   }
}
