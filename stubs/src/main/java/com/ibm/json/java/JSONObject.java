/*
 * Stand-in for the JSON library the project imports (com.ibm.json.java): a JSON object whose
 * writing is handed to json-simple.
 */
package com.ibm.json.java;

/**
 * A JSON object: a map from names to strings, numbers, booleans, JSON objects and arrays.
 */
public class JSONObject extends org.json.simple.JSONObject implements JSONArtifact {

   private static final long serialVersionUID = 1L;
}
