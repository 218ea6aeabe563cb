/*
 * Stand-in for the community toolkit, which cannot be had here: a place's section. The stand-in
 * gives each place one section, the stage.
 */
package com.lotus.sametime.places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Section {
   private final Place place;
   private final List<SectionListener> listeners = new CopyOnWriteArrayList<SectionListener>();

   Section(Place place) {
      this.place = place;
   }

   public boolean isStage() {
      return true;
   }

   public void addSectionListener(SectionListener listener) {
      listeners.add(listener);
   }

   /**
    * Every member, the sender too, hears the text through its MyMsgListeners.
    */
   public void sendText(String text) {
      place.send(text, 0, null);
   }

   /**
    * Every member, the sender too, hears the data through its MyMsgListeners.
    */
   public void sendData(int dataType, byte[] data) {
      place.send(null, dataType, data);
   }

   void tell(final SectionEvent event, final boolean entered) {
      place.post(() -> listeners.forEach(listener -> {
         if (entered) {
            listener.usersEntered(event);
         } else {
            listener.userLeft(event);
         }
      }));
   }
}
