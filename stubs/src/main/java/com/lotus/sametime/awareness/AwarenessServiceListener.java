/*
 * Stand-in for the community toolkit, which cannot be had here: hears the awareness service's
 * availability, which in the stand-in never changes.
 */
package com.lotus.sametime.awareness;

public interface AwarenessServiceListener {
}
