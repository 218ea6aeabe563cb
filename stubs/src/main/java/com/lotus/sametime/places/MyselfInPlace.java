/*
 * Stand-in for the community toolkit, which cannot be had here: this session's user in a place.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STExtendedAttribute;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyselfInPlace {
   private final Place place;
   private final List<MyMsgListener> listeners = new CopyOnWriteArrayList<MyMsgListener>();

   MyselfInPlace(Place place) {
      this.place = place;
   }

   public void addMyMsgListener(MyMsgListener listener) {
      listeners.add(listener);
   }

   /**
    * The other members hear attributeChanged.
    */
   public void changeAttribute(STExtendedAttribute attribute) {
      place.changeAttribute(attribute.getKey(), true);
   }

   /**
    * The other members hear attributeRemoved.
    */
   public void removeAttribute(int key) {
      place.changeAttribute(key, false);
   }

   void tell(final MyselfEvent event) {
      place.post(() -> listeners.forEach(listener -> {
         if (event.getText() != null) {
            listener.textReceived(event);
         } else {
            listener.dataReceived(event);
         }
      }));
   }
}
