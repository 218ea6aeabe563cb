package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * A user of the community, as one session knows it. Each session's PersonCache holds one Person
 * per user, so persons may be compared with ==.
 */
public interface Person extends JSONIsable {

   public String getId();

   /**
    * @return the user's id in the community, or null when it is not known
    */
   public String getContactId();

   /**
    * @return the person status code, -1 while the person is not watched
    */
   public int getStatus();
}
