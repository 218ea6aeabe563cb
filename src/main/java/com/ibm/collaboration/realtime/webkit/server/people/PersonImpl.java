/*
 * Holds one person's identity and presence for the page. The id, service id, gateway community and
 * external flag are fixed at construction, while the display name, status, status message and
 * location can be set later. The changeable fields are read and written under the instance lock,
 * so getJSONObject builds a snapshot that is consistent across all of them. getId and getContactId
 * return the same value, which lets PersonUtil key the PersonCache by contact id.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONObject;

/**
 * A person whose id is its contact id in the community. Its status is -1 until the person is
 * watched.
 */
public class PersonImpl implements Person {

   private final String id;
   private final String serviceId;
   private final String gwComm;
   private final boolean isExternal;
   private String displayName;
   private int status = -1;
   private String statusMessage;
   private LocationInfo locationInfo;

   /**
    * @param gwComm the gateway community of an external user, or null
    */
   public PersonImpl(String id, String serviceId, String gwComm, boolean isExternal) {
      this.id = id;
      this.serviceId = serviceId;
      this.gwComm = gwComm;
      this.isExternal = isExternal;
   }

   public String getId() {
      return id;
   }

   public String getContactId() {
      return id;
   }

   public synchronized String getDisplayName() {
      return displayName;
   }

   public synchronized void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public synchronized int getStatus() {
      return status;
   }

   public synchronized void setStatus(int status) {
      this.status = status;
   }

   public synchronized void setStatusMessage(String statusMessage) {
      this.statusMessage = statusMessage;
   }

   /**
    * @param locationInfo null when the person's location is removed
    */
   public synchronized void setLocationInfo(LocationInfo locationInfo) {
      this.locationInfo = locationInfo;
   }

   public synchronized JSONObject getJSONObject() {
      JSONObject json = new JSONObject();
      json.put("id", id);
      json.put("serviceId", serviceId);
      json.put("gwComm", gwComm);
      json.put("isExternal", Boolean.valueOf(isExternal));
      json.put("displayName", displayName);
      // Boxed explicitly, so a person who is not yet watched shows -1 in the JSON.
      json.put("status", new Integer(status));
      json.put("statusMessage", statusMessage);
      // The check keeps getJSONObject from being called on an unset location; in that case the
      // value written is null.
      json.put("location", locationInfo == null ? null : locationInfo.getJSONObject());
      return json;
   }

   public String toString() {
      return id;
   }
}
