/*
 * Stand-in for the community toolkit, which cannot be had here: hears the text and data sent in
 * a place.
 */
package com.lotus.sametime.places;

public interface MyMsgListener {

   void textReceived(MyselfEvent event);

   void dataReceived(MyselfEvent event);
}
