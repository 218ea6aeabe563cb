/*
 * Copies city and country out of a community Location once, at construction, into final fields;
 * those two values then feed both the JSON sent to the page and a readable string.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.location.Location;

/**
 * A person's location as the community tells it.
 */
public class LocationInfoImpl implements LocationInfo {

   private final String city;
   private final String country;

   public LocationInfoImpl(Location location) {
      city = location.getCity();
      country = location.getCountry();
   }

   public JSONObject getJSONObject() {
      JSONObject json = new JSONObject();
      json.put("city", city);
      json.put("country", country);
      return json;
   }

   public String toString() {
      // A missing part prints as "null"; for example, city Paris with no country gives "Paris,
      // null".
      return city + ", " + country;
   }
}
