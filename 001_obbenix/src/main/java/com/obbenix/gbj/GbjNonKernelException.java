package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/*
* Encapsulates exceptions sent back by a server that are not class GemStoneError
*/
                             
public class GbjNonKernelException extends GbjException {
    
    /**
     * Built by setup for any exception whose category is not the session's GemStoneError.
     */
    public GbjNonKernelException(GbjSession sess, GbjGciException cause) {
       super(sess, cause);
    }
}
