package com.obbenix.gbjgci;

import java.util.logging.Level;

/**
 * Logging and debugging preferences, read from system properties: {@code GbjGci.<SimpleClassName>}
 * holds a log level name (default WARNING) and {@code GbjGci.debugC} the C-level debug flag.
 */
public class GbjGciPreferences {

  public static Level logLevel(String key) {
    try {
      // An unknown level name falls back to WARNING rather than failing, e.g.
      // GbjGci.GbjGciSession=LOUD.
      return Level.parse(System.getProperty("GbjGci." + key, "WARNING"));
    } catch (IllegalArgumentException e) {
      return Level.WARNING;
    }
  }

  public static int debugC() {
    // An absent or non-numeric property answers 0.
    return Integer.getInteger("GbjGci.debugC", 0);
  }
}
