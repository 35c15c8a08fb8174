package com.obbenix.gbjgci;

/**
 * The statistics of one shared-cache process, as the GCSI natives fill them in.
 */
public class GbjGciCacheStats {
  /**
   * Nothing here sets these fields; the GCSI natives fill them in.
   */
  protected long pid;
  public int type;
  public String name;
  protected int[] stats32;
  protected long[] stats64;

  public GbjGciCacheStats() {
  }
}
