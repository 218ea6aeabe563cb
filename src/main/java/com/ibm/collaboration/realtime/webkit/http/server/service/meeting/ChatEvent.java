package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.people.Person;

import java.util.EventObject;

/**
 * A chat message or typing notice from a partner. Text messages have type "text" and subtype
 * "plain"; data messages carry their type, subtype and bytes.
 */
public class ChatEvent extends EventObject {

   private static final long serialVersionUID = 6214905233781140915L;

   private final transient Person partner;
   private final String messageType;
   private final String messageSubtype;
   private final String messageString;
   private final byte[] messageBytes;

   /**
    * A data message.
    */
   public ChatEvent(Object source, String messageType, String messageSubtype, byte[] messageBytes,
         Person partner) {
      this(source, partner, messageType, messageSubtype, null, messageBytes);
   }

   /**
    * A typing notice.
    */
   public ChatEvent(Object source, Person partner) {
      this(source, partner, null, null, null, null);
   }

   /**
    * A text message.
    *
    * @param options not used
    */
   public ChatEvent(Object source, String text, Person partner, int options) {
      this(source, partner, "text", "plain", text, null);
   }

   private ChatEvent(Object source, Person partner, String messageType, String messageSubtype,
         String messageString, byte[] messageBytes) {
      super(source);
      this.partner = partner;
      this.messageType = messageType;
      this.messageSubtype = messageSubtype;
      this.messageString = messageString;
      this.messageBytes = messageBytes;
   }

   public Person getPartner() {
      return partner;
   }

   public String getMessageType() {
      return messageType;
   }

   public String getMessageSubtype() {
      return messageSubtype;
   }

   public String getMessageString() {
      return messageString;
   }

   public byte[] getMessageBytes() {
      return messageBytes;
   }
}
