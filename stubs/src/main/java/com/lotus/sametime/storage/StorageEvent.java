/*
 * Stand-in for the community toolkit, which cannot be had here: the answer to an attribute query.
 */
package com.lotus.sametime.storage;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STAttribute;

import java.util.List;

public class StorageEvent extends STEvent {
   private static final long serialVersionUID = 1L;

   private final Integer requestId;
   private final int requestResult;
   private final transient List<STAttribute> attrList;

   public StorageEvent(Object source, Integer requestId, int requestResult,
         List<STAttribute> attrList) {
      super(source);
      this.requestId = requestId;
      this.requestResult = requestResult;
      this.attrList = attrList;
   }

   public Integer getRequestId() {
      return requestId;
   }

   public int getRequestResult() {
      return requestResult;
   }

   /**
    * @return the attributes found, or null
    */
   public List<STAttribute> getAttrList() {
      return attrList;
   }
}
