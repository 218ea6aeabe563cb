package com.ibm.collaboration.realtime.webkit.http.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the requests of one path for one session. By default it takes neither GET nor POST.
 */
public abstract class RequestHandler {

   protected SametimeSession session;

   /**
    * Called before the handler runs.
    */
   public void setSametimeSession(SametimeSession session) {
      this.session = session;
   }

   public void doGet(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException, UnsupportedMethodException {
      throw new UnsupportedMethodException("GET is not supported");
   }

   public void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException, UnsupportedMethodException {
      throw new UnsupportedMethodException("POST is not supported");
   }
}
