// Stand-in for the object server: a logged-in session of the stand-in stone, with its transaction
// (the writes it made, for abort and for write-write conflicts), its exported objects, the
// signals sent to it and counters of its activity (read by the statistics model, Gcsi).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Sess {
  /** Indexes of count[]. */
  public static final int EXECUTES = 0, PERFORMS = 1, COMMITS = 2, ABORTS = 3, CREATED = 4, SENDS = 5, ERRORS = 6, CONFLICTS = 7,
      READS = 8, WRITES = 9, CALLBACKS = 10, SIGNALS = 11;
  public final long[] count = new long[12];

  static final ThreadLocal<Sess> CUR = new ThreadLocal<>();
  /** Sessions by id (index 0 unused); read by Gcsi. */
  public static final Sess[] sessions = new Sess[1000];
  static long commitSeq;
  static final Map<Obj, Long> lastCommit = new WeakHashMap<>();

  public final int id;
  public final String user;
  public final long loginTime = System.currentTimeMillis();
  public final Obj profile;
  public volatile Proc pending;                        // the running execute or perform
  public final List<Proc> suspended = new ArrayList<>();
  final Map<Long, Object> exports = new HashMap<>();
  public String mode = "autoBegin";
  public boolean inTxn = true;
  long txnStart;
  final IdentityHashMap<Obj, Object[]> undo = new IdentityHashMap<>();
  public List<Obj> conflicts = new ArrayList<>();
  public final LinkedList<Obj> signals = new LinkedList<>();
  final LinkedList<Object[]> calls = new LinkedList<>();      // messages to this session's forwarders (Callbacks)
  final Map<Integer, Blk> numberHandlers = new HashMap<>();
  final java.util.Set<Long> changed = new java.util.LinkedHashSet<>();   // exported oops other sessions' commits wrote
  public boolean verbose;

  Sess(int id, String user, Obj profile) {
    this.id = id; this.user = user; this.profile = profile;
    txnStart = commitSeq;
  }

  public static Sess current() {
    return CUR.get();
  }

  /** The symbol list: the user's dictionaries, searched in order. */
  public List<Obj> symbolList() {
    List<Obj> l = new ArrayList<>();
    for (Object d : Kernel.listOf(profile.iv[2])) l.add((Obj) d);
    return l;
  }

  /** Notes that the current session is about to change o. */
  public static void touch(Obj o) {
    Sess s = current();
    if (s == null) return;
    synchronized (Sess.class) {
      if (!s.undo.containsKey(o)) s.undo.put(o, snapshot(o));
    }
    s.count[WRITES]++;
  }

  static Object[] snapshot(Obj o) {
    return new Object[]{o.iv.clone(), copyBody(o.body)};
  }

  static Object copyBody(Object b) {
    if (b instanceof StringBuilder) return new StringBuilder((StringBuilder) b);
    if (b instanceof ArrayList) return new ArrayList<>((ArrayList<?>) b);
    if (b instanceof java.util.LinkedHashMap) return new java.util.LinkedHashMap<>((java.util.LinkedHashMap<?, ?>) b);
    if (b instanceof byte[]) return ((byte[]) b).clone();
    return b;
  }

  static void restore(Obj o, Object[] snap) {
    o.iv = ((Object[]) snap[0]).clone();
    o.body = copyBody(snap[1]);
  }

  public synchronized void beginTransaction() {
    if (mode.equals("transactionless")) return;
    synchronized (Sess.class) { txnStart = commitSeq; }
    inTxn = true;
  }

  /** Commits; answers false (and records the conflicts) when another session committed a write to an object this one wrote. */
  public boolean commit() {
    synchronized (Sess.class) {
      conflicts = new ArrayList<>();
      for (Obj o : undo.keySet()) {
        Long c = lastCommit.get(o);
        if (c != null && c > txnStart) conflicts.add(o);
      }
      if (!conflicts.isEmpty()) {
        count[CONFLICTS]++;
        return false;
      }
      long seq = ++commitSeq;
      for (Obj o : undo.keySet()) {
        lastCommit.put(o, seq);
        for (Sess s : sessions) {
          if (s == null || s == this) continue;
          if (s.undo.containsKey(o)) s.undo.put(o, snapshot(o));
          synchronized (s.exports) { if (s.exports.containsKey(o.oop)) s.changed.add(o.oop); }
        }
      }
      undo.clear();
      txnStart = seq;
      inTxn = mode.equals("autoBegin");
      count[COMMITS]++;
      return true;
    }
  }

  /** Undoes this session's writes since its transaction began. */
  public void abort() {
    synchronized (Sess.class) {
      for (Map.Entry<Obj, Object[]> e : undo.entrySet()) restore(e.getKey(), e.getValue());
      undo.clear();
      conflicts = new ArrayList<>();
      txnStart = commitSeq;
      inTxn = mode.equals("autoBegin");
      count[ABORTS]++;
    }
  }

  public void setMode(String m) {
    mode = m;
    if (m.equals("transactionless")) inTxn = false;
    else if (m.equals("autoBegin") && !inTxn) beginTransaction();
  }

  void logout() {
    abort();
    for (Proc p : new ArrayList<>(suspended)) p.terminate();
    Kernel.releaseLocks(this);
    synchronized (Sess.class) { sessions[id] = null; }
    Gcsi.loggedOut(this);
  }
}
