/*
 * Stand-in for the community toolkit, which cannot be had here: hears members enter and leave a
 * section.
 */
package com.lotus.sametime.places;

public interface SectionListener {

   void usersEntered(SectionEvent event);

   void userLeft(SectionEvent event);
}
