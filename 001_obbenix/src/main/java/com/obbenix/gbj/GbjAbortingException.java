package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
* Wraps an Aborting Exception received from a server.
*/

public class GbjAbortingException extends GbjException {

   /**
    * Built by GbjException.setup when a GemStoneError number falls in the 3000 range.
    */
   public GbjAbortingException(GbjSession sess, GbjGciException cause) {
       super(sess, cause);
   }

}
