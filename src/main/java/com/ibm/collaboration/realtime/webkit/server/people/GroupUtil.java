package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;

public class GroupUtil {

   private GroupUtil() {
   }

   /**
    * @return false for null and for public groups
    */
   public static boolean isPrivateGroup(Group group) {
      return group instanceof PrivateGroup;
   }
}
