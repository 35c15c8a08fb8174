package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
* Wraps a Fatal Exception received from a server.
*/

public class GbjFatalException extends GbjException {
  
   /**
    * Allows subclasses to be created without a server cause.
    */
   protected GbjFatalException() {
       super();
   }

   /**
    * Built by setup for GemStoneError numbers in the 4000 range.
    */
   public GbjFatalException(GbjSession sess, GbjGciException cause) {
       super(sess, cause);
   }
   
}
