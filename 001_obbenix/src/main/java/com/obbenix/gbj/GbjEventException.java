package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
* Wraps an Event Exception received from a server.
*/

public class GbjEventException extends GbjException {

   /**
    * Built by setup for GemStoneError numbers in the 6000 range.
    */
   public GbjEventException(GbjSession sess, GbjGciException cause) {
       super(sess, cause);
   }

}
