/*
 * Stand-in for the community toolkit, which cannot be had here: the base of its events.
 */
package com.lotus.sametime.core.comparch;

import java.util.EventObject;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A toolkit event, numbered in the order events are made.
 */
public class STEvent extends EventObject {
   private static final long serialVersionUID = 1L;
   private static final AtomicInteger count = new AtomicInteger();

   private final int id = count.incrementAndGet();

   public STEvent(Object source) {
      super(source);
   }

   public int getId() {
      return id;
   }
}
