package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONObject;

/**
 * A message for the page. Its JSON, made when the message is made, carries the service id as it
 * was given, the local person, and the partner and conversation id when there are any.
 */
public abstract class MessageImpl implements JSONIsable {

   protected final JSONObject json = new JSONObject();
   private final Person localPerson;

   protected MessageImpl(String serviceId, Person localPerson, Person partner,
         String conversationId) {
      this.localPerson = localPerson;
      json.put("serviceId", serviceId);
      json.put("localPerson", localPerson.getJSONObject());
      if (partner != null) {
         json.put("partner", partner.getJSONObject());
      }
      if (conversationId != null) {
         json.put("conversationId", conversationId);
      }
   }

   public Person getLocalPerson() {
      return localPerson;
   }

   public JSONObject getJSONObject() {
      return json;
   }
}
