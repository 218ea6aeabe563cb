package com.ibm.collaboration.realtime.webkit.people;

/**
 * A group of a buddy list.
 */
public interface Group {

   public String getId();

   /**
    * @return the persons directly in this group
    */
   public Person[] getPersons();
}
