/*
 * Stand-in for the community toolkit, which cannot be had here: hears what happens to an
 * instant message.
 */
package com.lotus.sametime.im;

public interface ImListener {

   void imOpened(ImEvent event);

   void openImFailed(ImEvent event);

   void imClosed(ImEvent event);

   void textReceived(ImEvent event);

   void dataReceived(ImEvent event);
}
