package com.ibm.collaboration.realtime.webkit.http.servlets;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServletUtil {

   private ServletUtil() {
   }

   /**
    * @return the non-empty parts of the request's path info: "/chat/start" gives {"chat",
    *         "start"}, no path info an empty array
    */
   public static String[] getPathTokens(HttpServletRequest request) {
      List<String> tokens = new ArrayList<String>();
      String path = request.getPathInfo();
      if (path != null) {
         for (String token : path.split("/")) {
            if (token.length() > 0) {
               tokens.add(token);
            }
         }
      }
      return tokens.toArray(new String[tokens.size()]);
   }
}
