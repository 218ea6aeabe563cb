package com.ibm.collaboration.realtime.webkit;

import com.ibm.json.java.JSONObject;

/**
 * An object that the page receives as JSON, such as a command, an error, a message or a person.
 */
public interface JSONIsable {

   public JSONObject getJSONObject();
}
