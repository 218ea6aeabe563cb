package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.json.java.JSONObject;

/**
 * A command of the page. Its JSON names the command and carries its arguments, so that an error
 * entry on the poll queue tells the page which command failed.
 */
public abstract class SametimeCommand implements JSONIsable {

   protected final JSONObject json = new JSONObject();

   /**
    * @param command the command's name
    * @param arguments argument names, each followed by its value
    */
   protected SametimeCommand(String command, Object... arguments) {
      json.put("command", command);
      for (int i = 0; i < arguments.length; i += 2) {
         json.put(arguments[i], arguments[i + 1]);
      }
   }

   public JSONObject getJSONObject() {
      return json;
   }
}
