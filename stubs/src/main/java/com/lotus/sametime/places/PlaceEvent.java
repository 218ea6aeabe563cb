/*
 * Stand-in for the community toolkit, which cannot be had here: something that happened to a
 * place: entered, left, a section added, an invitation or its refusal.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

public class PlaceEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final transient Section section;
   private final transient STUser user;
   private final String text;

   public PlaceEvent(Place place, Section section, STUser user, String text) {
      super(place);
      this.section = section;
      this.user = user;
      this.text = text;
   }

   public Place getPlace() {
      return (Place) getSource();
   }

   public Section getSection() {
      return section;
   }

   public STUser getUser() {
      return user;
   }

   public String getText() {
      return text;
   }
}
