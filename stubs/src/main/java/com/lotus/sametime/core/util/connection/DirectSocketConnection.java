/*
 * Stand-in for the community toolkit, which cannot be had here: a direct socket connection to a
 * port. The stand-in's community runs in this process, so nothing connects to it.
 */
package com.lotus.sametime.core.util.connection;

public class DirectSocketConnection implements Connection {
   private final int port;
   private final int timeout;

   public DirectSocketConnection(int port, int timeout) {
      this.port = port;
      this.timeout = timeout;
   }

   public String toString() {
      return "port " + port + ", timeout " + timeout;
   }
}
