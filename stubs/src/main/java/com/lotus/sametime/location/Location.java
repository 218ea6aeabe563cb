/*
 * Stand-in for the community toolkit, which cannot be had here: where a user is.
 */
package com.lotus.sametime.location;

public class Location {
   private final String city;
   private final String country;

   public Location(String city, String country) {
      this.city = city;
      this.country = country;
   }

   public String getCity() {
      return city;
   }

   public String getCountry() {
      return country;
   }
}
