/*
 * Stand-in for the community toolkit, which cannot be had here: a directory query's answer.
 */
package com.lotus.sametime.directory;

import com.lotus.sametime.core.comparch.STEvent;

import java.util.Map;

public class DirectoryEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient Map<String, String> entry;
   private final int reason;

   public DirectoryEvent(Object source, Map<String, String> entry, int reason) {
      super(source);
      this.entry = entry;
      this.reason = reason;
   }

   /**
    * @return the entry's fields by name, or null when the query failed
    */
   public Map<String, String> getEntry() {
      return entry;
   }

   public int getReason() {
      return reason;
   }
}
