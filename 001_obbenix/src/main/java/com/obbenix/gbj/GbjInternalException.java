package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
* Catches an Internal Exception sent back from a server.
*/

public class GbjInternalException extends GbjException {

   /**
    * Built by setup for GemStoneError numbers in the 5000 range.
    */
   public GbjInternalException(GbjSession sess, GbjGciException cause) {
       super(sess, cause);
   }


}
