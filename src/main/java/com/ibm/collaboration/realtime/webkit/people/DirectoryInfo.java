package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.json.java.JSONObject;

import java.util.Map;

/**
 * A person's directory entry: the person's id and the fields the directory holds.
 */
public class DirectoryInfo implements JSONIsable {

   private final String id;
   private final Map<String, String> fields;

   public DirectoryInfo(String id, Map<String, String> fields) {
      this.id = id;
      this.fields = fields;
   }

   public JSONObject getJSONObject() {
      JSONObject json = new JSONObject();
      json.putAll(fields);
      json.put("id", id);
      return json;
   }
}
