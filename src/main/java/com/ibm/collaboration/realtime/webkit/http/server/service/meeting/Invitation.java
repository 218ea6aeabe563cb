package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.Place;

/**
 * An invitation from the community: an instant message a partner opened, or an invitation to a
 * place.
 */
public class Invitation {

   private final STUser sender;
   private final String topic;
   private final Im im;
   private final Place place;

   /**
    * @param topic null for an instant message
    * @param im the open instant message, or null
    * @param place the place, not entered yet, or null
    */
   public Invitation(STUser sender, String topic, Im im, Place place) {
      this.sender = sender;
      this.topic = topic;
      this.im = im;
      this.place = place;
   }

   public STUser getSender() {
      return sender;
   }

   public String getTopic() {
      return topic;
   }

   public Im getIm() {
      return im;
   }

   public Place getPlace() {
      return place;
   }
}
