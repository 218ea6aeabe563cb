package com.ibm.collaboration.realtime.webkit.http.servlets;

import com.ibm.json.java.JSONObject;

import javax.servlet.http.HttpServletResponse;

/**
 * The answer to a request that cannot be carried out: {"error": message}, by default with status
 * 400.
 */
public class ErrorResponse extends CommandResponse {

   public ErrorResponse(String message) {
      this(HttpServletResponse.SC_BAD_REQUEST, message);
   }

   public ErrorResponse(int status, String message) {
      super(status, error(message));
   }

   private static JSONObject error(String message) {
      JSONObject json = new JSONObject();
      json.put("error", message);
      return json;
   }
}
