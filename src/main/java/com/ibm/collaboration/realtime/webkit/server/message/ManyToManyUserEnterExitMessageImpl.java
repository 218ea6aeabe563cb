/*
 * Appends "enter" to the group-chat JSON, true when the partner entered and false when they left,
 * so a single class reports both events.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The partner entered or left a group chat.
 */
public class ManyToManyUserEnterExitMessageImpl extends ManyToManyMessageImpl {

   public ManyToManyUserEnterExitMessageImpl(String serviceId, boolean isPersistent,
         Person localPerson, Person partner, String conversationId, boolean isEncrypted,
         boolean enter) {
      super(serviceId, isPersistent, localPerson, partner, conversationId, isEncrypted);
      json.put("enter", Boolean.valueOf(enter));
   }
}
