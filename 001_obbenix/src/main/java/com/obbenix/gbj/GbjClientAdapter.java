package com.obbenix.gbj;

/**
 * Dispatches a message that the server sends to an exported client object. The selector is the
 * full Smalltalk selector and the arguments are the cached values of the server arguments.
 */
public interface GbjClientAdapter {
  /**
   * The receiver is the exported client object the message was sent to.
   */
  Object dispatchGemStoneMessage(GbjSession session, Object receiver, String selector, Object[] args)
      throws Throwable;
}
