package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
 * A subclass of GbjException.
 *
 * @see com.obbenix.gbjgci.GbjGciException
 * @see com.obbenix.gbj.GbjException
 */

public class GbjRuntimeException extends GbjException {

  /**
   * This is protected, so only subclasses and code in this package can build the exception without
   * a session or a cause.
   */
  protected GbjRuntimeException() {
    super();
  }

  public GbjRuntimeException(GbjSession sess, GbjGciException ex) {
    super(sess, ex);
  }
}
