/*
 * Stand-in for the community toolkit, which cannot be had here: text or data sent in a place.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

public class MyselfEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient STUser sender;
   private final String text;
   private final int dataType;
   private final byte[] data;

   public MyselfEvent(MyselfInPlace myself, STUser sender, String text, int dataType, byte[] data) {
      super(myself);
      this.sender = sender;
      this.text = text;
      this.dataType = dataType;
      this.data = data;
   }

   /**
    * @return the sending member, a UserInPlace
    */
   public STUser getSender() {
      return sender;
   }

   /**
    * @return the text, or null for data
    */
   public String getText() {
      return text;
   }

   public int getDataType() {
      return dataType;
   }

   public byte[] getData() {
      return data;
   }
}
