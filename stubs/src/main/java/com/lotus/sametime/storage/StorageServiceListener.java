/*
 * Stand-in for the community toolkit, which cannot be had here: hears answers to attribute
 * queries.
 */
package com.lotus.sametime.storage;

public interface StorageServiceListener {

   void attrQueried(StorageEvent event);
}
