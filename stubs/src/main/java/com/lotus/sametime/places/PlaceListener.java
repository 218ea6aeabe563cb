/*
 * Stand-in for the community toolkit, which cannot be had here: hears this session's entering
 * and leaving a place, and its sections.
 */
package com.lotus.sametime.places;

public interface PlaceListener {

   void entered(PlaceEvent event);

   void sectionAdded(PlaceEvent event);

   void left(PlaceEvent event);
}
