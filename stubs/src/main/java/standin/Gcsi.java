// Stand-in for the object server's shared-cache statistics interface (GCSI). Until the statistics
// model is written, each call answers the error "GCSI not available". The logged-in sessions are
// Sess.sessions (index = session id, null when free) and each counts its activity in Sess.count.
package standin;

public class Gcsi {
  static int unavailable(Object er) {
    Natives.fillErr(er, Kernel.E_INTERNAL, "GCSI not available", Kernel.NIL, new long[0]);
    return -1;
  }

  public static int _GCSIinitialize(Object er) { return unavailable(er); }

  public static int _GCSIstatNames(String[][] names, Object er) { return unavailable(er); }

  public static int _GCSIattach(String stone, Object er) { return unavailable(er); }

  public static int _GCSIdetach(Object er) { return unavailable(er); }

  public static int _GCSIsampleStats(long[] ids, Object er) { return unavailable(er); }

  public static int _GCSIgetStats(long pid, Object stats, Object er) { return unavailable(er); }
}
