/*
 * Stand-in for the JSON library the project imports (com.ibm.json.java): a JSON array whose
 * writing and parsing are handed to json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A JSON array.
 */
public class JSONArray extends org.json.simple.JSONArray implements JSONArtifact {

   private static final long serialVersionUID = 1L;

   /**
    * Parses JSON text that holds an array. Nested objects and arrays become JSONObject and
    * JSONArray.
    *
    * @throws IOException when the text is not JSON or not an array
    */
   public static JSONArray parse(String text) throws IOException {
      Object parsed;
      try {
         parsed = new JSONParser().parse(text, new ContainerFactory() {
            public Map createObjectContainer() {
               return new JSONObject();
            }

            public List creatArrayContainer() {
               return new JSONArray();
            }
         });
      } catch (ParseException e) {
         throw new IOException("Invalid JSON: " + text, e);
      }
      if (!(parsed instanceof JSONArray)) {
         throw new IOException("Not a JSON array: " + text);
      }
      return (JSONArray) parsed;
   }
}
