/*
 * Stand-in for the community toolkit, which cannot be had here: something that happened to an
 * instant message: text or data from the partner, or an open, close or failure.
 */
package com.lotus.sametime.im;

import com.lotus.sametime.core.comparch.STEvent;

public class ImEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final String text;
   private final int dataType;
   private final int dataSubType;
   private final byte[] data;
   private final int reason;

   public ImEvent(Im im, String text, int dataType, int dataSubType, byte[] data, int reason) {
      super(im);
      this.text = text;
      this.dataType = dataType;
      this.dataSubType = dataSubType;
      this.data = data;
      this.reason = reason;
   }

   public Im getIm() {
      return (Im) getSource();
   }

   public String getText() {
      return text;
   }

   public int getDataType() {
      return dataType;
   }

   public int getDataSubType() {
      return dataSubType;
   }

   public byte[] getData() {
      return data;
   }

   public int getReason() {
      return reason;
   }
}
