/*
 * Parses the page's listener array into Listener entries and keeps the parsed array in the
 * command's JSON, so subclasses differ only in the command name they pass.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.io.IOException;

/**
 * A command on event listeners. Its argument is a JSON array of {"name": ..., "configuration":
 * ...} objects; the configuration is optional and, when given, a JSON object or array.
 */
public abstract class ListenerCommand extends SametimeCommand {

   private final Listener[] listeners;

   protected ListenerCommand(String command, String listenersJson)
         throws MalformedJSONMessageException {
      super(command);
      JSONArray array;
      try {
         array = JSONArray.parse(listenersJson);
      } catch (IOException e) {
         throw new MalformedJSONMessageException("Invalid listener array = " + listenersJson);
      }
      // There is one entry per array element, in order, and an empty array gives none. An element
      // that is not an object with a string name, or whose configuration is present but not JSON,
      // rejects the whole command; a missing or null configuration is allowed.
      listeners = new Listener[array.size()];
      for (int i = 0; i < listeners.length; i++) {
         Object element = array.get(i);
         Object name = element instanceof JSONObject ? ((JSONObject) element).get("name") : null;
         Object configuration = name != null ? ((JSONObject) element).get("configuration") : null;
         if (!(name instanceof String)
               || (configuration != null && !(configuration instanceof JSONArtifact))) {
            throw new MalformedJSONMessageException("Invalid listener = " + element);
         }
         listeners[i] = new Listener((String) name, (JSONArtifact) configuration);
      }
      // The parsed array, not the raw string, goes into the JSON, so the page gets the listeners
      // back as structured data.
      json.put("listeners", array);
   }

   public Listener[] getListeners() {
      return listeners;
   }
}
