package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

/**
* Provides access to the error position contained in a GemStone Smalltalk
* Compiler Exception. This index is calculated lazily.
*/

public class GbjCompilerException extends GbjException {
  private boolean particularsFetched;
  private int errorPos;
  
  public GbjCompilerException(GbjSession sess, GbjGciException cause) {
      super(sess, cause);
  }             

  /**
   * A failed lookup leaves the message and position as they were, and particularsFetched is still
   * set, so the server is asked at most once.
   */
  private void getParticulars() {
    try {
        message = 
          ((GbjObject)args[0]).execute("^(GemStoneError at: System myUserProfile nativeLanguage) at: ((self at: 1) at: 1)").stringValue();
        errorPos = ((GbjObject)args[0]).execute("^(self at: 1) at: 2").intValue();
    } catch (GbjException ex) {
        /*
        * Keep the standard message and position
        */ 
    }
    particularsFetched = true;
  }

  /**
   * The first call queries the server; later calls return the cached value.
   */
  public int errorPosition() {
      if (!particularsFetched) getParticulars();
      return errorPos;
  }
  
  /**
  * Looks up and returns the message text for this error on the server.
  * If the lookup fails, the standard Message is returned. 
  * @return the error Message
  */    
  public String getMessage() {
      // Shares the one lazy fetch with errorPosition.
      if (!particularsFetched) getParticulars();
      return message;
  }
}
