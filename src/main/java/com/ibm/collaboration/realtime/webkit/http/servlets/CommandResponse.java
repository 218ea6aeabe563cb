package com.ibm.collaboration.realtime.webkit.http.servlets;

import com.ibm.json.java.JSONArtifact;

/**
 * The answer to a request: an HTTP status and a JSON body.
 */
public class CommandResponse {

   private final int status;
   private final JSONArtifact payload;

   /**
    * @param payload the body, or null for an empty JSON object
    */
   public CommandResponse(int status, JSONArtifact payload) {
      this.status = status;
      this.payload = payload;
   }

   public int getStatus() {
      return status;
   }

   public JSONArtifact getPayload() {
      return payload;
   }
}
