/*
 * Stand-in for the community toolkit, which cannot be had here: a change of the awareness
 * service's availability, which in the stand-in never happens.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STEvent;

public class AwarenessServiceEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   public AwarenessServiceEvent(Object source) {
      super(source);
   }
}
