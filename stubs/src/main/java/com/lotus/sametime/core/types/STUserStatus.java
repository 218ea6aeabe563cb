/*
 * Stand-in for the community toolkit, which cannot be had here: a user's presence status.
 */
package com.lotus.sametime.core.types;

public class STUserStatus {
   /** Status type of a logged-in user. */
   public static final short ST_USER_STATUS_ACTIVE = 32;
   /** Status type of a user who is not logged in. */
   public static final short ST_USER_STATUS_OFFLINE = 0;

   private final short statusType;
   private final String statusDescription;

   public STUserStatus(short statusType, String statusDescription) {
      this.statusType = statusType;
      this.statusDescription = statusDescription;
   }

   public short getStatusType() {
      return statusType;
   }

   public String getStatusDescription() {
      return statusDescription;
   }
}
