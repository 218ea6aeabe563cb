/*
 * Stand-in for the community toolkit, which cannot be had here: a way to reach the community
 * server. The stand-in's community runs in this process, so a connection is only kept.
 */
package com.lotus.sametime.core.util.connection;

public interface Connection {
}
