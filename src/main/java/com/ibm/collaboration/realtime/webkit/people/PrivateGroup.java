package com.ibm.collaboration.realtime.webkit.people;

/**
 * A group the user made, which may hold subgroups.
 */
public interface PrivateGroup extends Group {

   /**
    * @return the persons of this group and of all its subgroups
    */
   public Person[] getAllPersons();
}
