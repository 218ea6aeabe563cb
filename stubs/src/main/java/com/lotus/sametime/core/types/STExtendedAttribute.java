/*
 * Stand-in for the community toolkit, which cannot be had here: an attribute with a key and no
 * value, such as a place member's typing attribute.
 */
package com.lotus.sametime.core.types;

public class STExtendedAttribute extends STAttribute {

   public STExtendedAttribute(int key) {
      super(key, new byte[0]);
   }
}
