/*
 * Holds proxies for a fixed set of kernel objects of one session, so that other code can reach
 * them as fields, such as sess.kernel.System or sess.kernel.GemStoneError.
 */
package com.obbenix.gbj;

/**
* Maintains an index set to frequently used special
* Smalltalk Objects during network traffic. It is not
* required to use this Class.
*/

public class GbjKernelObjects {
  public GbjObject GbjGciInterface;
  public GbjObject Illegal;
  public GbjObject Zero;
  public GbjObject One;
  public long maxSmallInteger;
  public long minSmallInteger;
  public GbjObject True;
  public GbjObject False;
  public GbjObject Nil;
  public GbjObject GemStoneError;
  public GbjObject System;
  public GbjObject Array;
  public GbjObject Association;
  public GbjObject Symbol;
  public GbjObject UserProfile;
  

  /**
   * localOops must hold at least 13 entries, read by position 0 to 12; the positions do not follow
   * the field order, so this constructor is the only mapping between array slots and fields.
   */
  public GbjKernelObjects(GbjSession sess, long[] localOops) {
      GbjGciInterface = (GbjObject)sess.gbjGciInterface;
      Nil = (GbjObject)sess.objWithOop(localOops[0]);
      System = (GbjObject)sess.objWithOop(localOops[1]);
      GemStoneError = (GbjObject)sess.objWithOop(localOops[2]);
      Zero = (GbjObject)sess.objWithOop(localOops[3]);
      One = (GbjObject)sess.objWithOop(localOops[4]);
      // Entries 5 and 6 are kept as raw long values and are not wrapped as objects.
      maxSmallInteger = localOops[5];
      minSmallInteger = localOops[6];
      True = (GbjObject)sess.objWithOop(localOops[7]);
      False = (GbjObject)sess.objWithOop(localOops[8]);
      Symbol = (GbjObject)sess.objWithOop(localOops[9]);
      Array = (GbjObject)sess.objWithOop(localOops[10]);
      Association = (GbjObject)sess.objWithOop(localOops[11]);
      UserProfile = (GbjObject)sess.objWithOop(localOops[12]);
  }
  
}
