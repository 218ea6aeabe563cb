/*
 * Stand-in for the community toolkit, which cannot be had here: a buddy list service answer.
 */
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.comparch.STEvent;

public class BLEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient BL bl;
   private final int reason;

   public BLEvent(Object source, BL bl, int reason) {
      super(source);
      this.bl = bl;
      this.reason = reason;
   }

   public BL getBL() {
      return bl;
   }

   public int getReason() {
      return reason;
   }
}
