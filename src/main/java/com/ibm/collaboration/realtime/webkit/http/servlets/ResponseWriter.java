/*
 * Static helper that sends a CommandResponse as a UTF-8 JSON body with the response's own status.
 * The request is passed in but not read here.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import com.ibm.json.java.JSONArtifact;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a CommandResponse to the page.
 */
public class ResponseWriter {

   private ResponseWriter() {
   }

   public static void write(HttpServletRequest request, HttpServletResponse response,
         CommandResponse commandResponse) throws IOException {
      JSONArtifact payload = commandResponse.getPayload();
      response.setStatus(commandResponse.getStatus());
      response.setContentType("application/json");
      response.setCharacterEncoding("UTF-8");
      // A null payload is written as "{}", so the page always gets valid JSON.
      response.getWriter().write(payload == null ? "{}" : payload.toString());
   }
}
