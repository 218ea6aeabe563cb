package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArtifact;

/**
 * One entry of a listener command: an event listener's name and its configuration.
 */
public class Listener {

   private final String name;
   private final JSONArtifact configuration;

   public Listener(String name, JSONArtifact configuration) {
      this.name = name;
      this.configuration = configuration;
   }

   public String getName() {
      return name;
   }

   /**
    * @return the configuration, or null when the entry has none
    */
   public JSONArtifact getConfiguration() {
      return configuration;
   }
}
