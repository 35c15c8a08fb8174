// Stand-in for the object server's shared-cache statistics interface (GCSI). The stand-in stone's
// cache lists its processes: the cache monitor (type 0), the stone (type 1), the page server
// (type 2) and one gem per logged-in session (type 3). Their stats are counted from the stand-in's
// activity in this process: each session's counters (Sess.count), the logins and logouts of the
// stone, the objects made and the samples taken.
package standin;

import standin.Kernel.Fail;

import java.util.HashMap;
import java.util.Map;

public class Gcsi {
  /** Stat names per process type (0 cache monitor, 1 stone, 2 page server, 3 gem, 4 statmon, 5 app), the 32-bit stats first. */
  static final String[][] NAMES = {
    {"ProcessCount", "ObjectsCreated", "SampleCount"},
    {"SessionsLoggedIn", "LoginCount", "LogoutCount", "LoginFailures", "CommitCount", "CommitFailures", "AbortCount"},
    {"ObjectsRead", "ObjectsWritten"},
    {"SessionId", "ExecuteCount", "PerformCount", "MessageSends", "ObjectsCreated", "ObjectsRead", "ObjectsWritten",
        "CommitCount", "CommitFailures", "AbortCount", "ErrorCount", "CallbackCount", "SignalsSent"},
    {"SampleCount"},
    {"ExecuteCount"},
    {}};
  /** How many of each row's stats are 32-bit. */
  static final int[] N32 = {1, 1, 0, 1, 0, 0, 0};
  /** The session counters behind a gem's 64-bit stats. */
  static final int[] GEM = {Sess.EXECUTES, Sess.PERFORMS, Sess.SENDS, Sess.CREATED, Sess.READS, Sess.WRITES,
      Sess.COMMITS, Sess.CONFLICTS, Sess.ABORTS, Sess.ERRORS, Sess.CALLBACKS, Sess.SIGNALS};
  static final long SPCMON = 1, STONE = 2, PGSVR = 3;

  static boolean attached;
  static long nextPid = 4, loginAttempts, logins, logouts, samples;
  /** The counters of the sessions that logged out. */
  static final long[] ended = new long[12];
  /** Gems by process id, the logged-out ones included (their last values stay readable). */
  static final Map<Long, Sess> gems = new HashMap<>();
  static final Map<Sess, Long> pids = new HashMap<>();

  // ---------------------------------------------------------------- hooks of the stand-in
  // (login, logout and the GCSI calls all come through natives, which run one at a time)
  static void loginAttempt() {
    loginAttempts++;
  }

  static void loggedIn(Sess s) {
    logins++;
    long pid = nextPid++;
    gems.put(pid, s);
    pids.put(s, pid);
  }

  static void loggedOut(Sess s) {
    logouts++;
    for (int i = 0; i < ended.length; i++) ended[i] += s.count[i];
  }

  // ---------------------------------------------------------------- the model
  static Sess[] live() {
    synchronized (Sess.class) {
      return java.util.Arrays.stream(Sess.sessions).filter(s -> s != null).toArray(Sess[]::new);
    }
  }

  /** A counter summed over all sessions, live and logged out. */
  static long total(int counter) {
    long n = ended[counter];
    for (Sess s : live()) n += s.count[counter];
    return n;
  }

  static long[] values(long pid) {
    if (pid == SPCMON) return new long[]{3 + live().length, Obj.next.get() - 16, samples};
    if (pid == STONE)
      return new long[]{live().length, logins, logouts, loginAttempts - logins, total(Sess.COMMITS), total(Sess.CONFLICTS), total(Sess.ABORTS)};
    if (pid == PGSVR) return new long[]{total(Sess.READS), total(Sess.WRITES)};
    Sess s = gems.get(pid);
    long[] v = new long[GEM.length + 1];
    v[0] = s.id;
    for (int i = 0; i < GEM.length; i++) v[i + 1] = s.count[GEM[i]];
    return v;
  }

  static void checkAttached() {
    if (!attached) throw new Fail(Kernel.E_STONE, "GCSI: not attached to a stone");
  }

  // ---------------------------------------------------------------- the natives
  public static int _GCSIinitialize(Object er) {
    return 0;
  }

  public static int _GCSIstatNames(String[][] names, Object er) {
    for (int t = 0; t < names.length && t < NAMES.length; t++) names[t] = NAMES[t].clone();
    return 0;
  }

  public static int _GCSIattach(String stone, Object er) {
    if (!Natives.stoneName().equals(stone)) throw new Fail(Kernel.E_STONE, "GCSI: no stone named '" + stone + "'");
    attached = true;
    return Sess.sessions.length + 2;
  }

  public static int _GCSIdetach(Object er) {
    attached = false;
    return 0;
  }

  public static int _GCSIsampleStats(long[] ids, Object er) {
    checkAttached();
    samples++;
    int n = 0;
    ids[++n] = SPCMON;
    ids[++n] = STONE;
    ids[++n] = PGSVR;
    for (Sess s : live())
      if (n + 1 < ids.length && pids.containsKey(s)) ids[++n] = pids.get(s);
    ids[0] = n;
    return n;
  }

  public static int _GCSIgetStats(long pid, Object stats, Object er) {
    checkAttached();
    int type = pid == SPCMON ? 0 : pid == STONE ? 1 : pid == PGSVR ? 2 : 3;
    if (type == 3 && !gems.containsKey(pid)) throw new Fail(Kernel.E_NOTFOUND, "GCSI: no process " + pid);
    long[] v = values(pid);
    int[] s32 = new int[N32[type]];
    long[] s64 = new long[v.length - s32.length];
    for (int i = 0; i < v.length; i++)
      if (i < s32.length) s32[i] = (int) v[i];
      else s64[i - s32.length] = v[i];
    Sess s = gems.get(pid);
    String name = type == 0 ? "cachemonitor" : type == 1 ? Natives.stoneName() : type == 2 ? "pageserver" : "gem" + s.id + "_" + pid;
    Natives.set(stats, "pid", pid);
    Natives.set(stats, "type", type);
    Natives.set(stats, "name", name);
    Natives.set(stats, "stats32", s32);
    Natives.set(stats, "stats64", s64);
    return 0;
  }
}
