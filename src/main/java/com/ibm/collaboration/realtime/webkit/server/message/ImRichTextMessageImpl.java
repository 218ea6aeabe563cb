/*
 * Tells the page whether a one-on-one chat partner can handle rich text, for one conversation
 * between the local person and that partner.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.message.ImRichTextMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * Whether the partner of a one-on-one chat can handle rich text.
 */
public class ImRichTextMessageImpl extends MessageImpl implements ImRichTextMessage {

   public ImRichTextMessageImpl(String serviceId, Person localPerson, Person partner,
         String conversationId, boolean richText) {
      super(serviceId, localPerson, partner, conversationId);
      // Adds "richText" as a Boolean to the JSON object set up by the superclass constructor.
      json.put("richText", Boolean.valueOf(richText));
   }
}
