/*
 * Stand-in for the community toolkit, which cannot be had here: a stored or member attribute.
 */
package com.lotus.sametime.core.types;

public class STAttribute {
   private final int key;
   private final byte[] value;

   public STAttribute(int key, byte[] value) {
      this.key = key;
      this.value = value;
   }

   public int getKey() {
      return key;
   }

   public byte[] getValue() {
      return value;
   }
}
