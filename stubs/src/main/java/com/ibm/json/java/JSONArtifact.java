/*
 * Stand-in for the JSON library the project imports (com.ibm.json.java), which cannot be had
 * here. Writing and parsing are handed to json-simple; toString() gives the JSON text.
 */
package com.ibm.json.java;

/**
 * A JSON object or array.
 */
public interface JSONArtifact {
}
