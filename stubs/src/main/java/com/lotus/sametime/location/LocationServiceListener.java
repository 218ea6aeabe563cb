/*
 * Stand-in for the community toolkit, which cannot be had here: hears location changes. The
 * stand-in tells locationChanged and locationRemoved of watched users.
 */
package com.lotus.sametime.location;

public interface LocationServiceListener {

   void locationChanged(LocationEvent event);

   void locationRemoved(LocationEvent event);

   void myLocationChanged(LocationEvent event);

   void myLocationChangeFailed(LocationEvent event);

   void myLocationRemoved(LocationEvent event);

   void myLocationRemovedFailed(LocationEvent event);

   void serviceAvailable(LocationEvent event);

   void serviceUnavailable(LocationEvent event);
}
