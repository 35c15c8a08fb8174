// Stand-in for the object server's client library (GCI): the static methods the JNI library
// (stubs/src/main/c/gbjgci.c) forwards each native of GbjGciInterface to. They log sessions in and
// out, run executes and performs as server processes, describe and create objects, and fill the
// client's report, exception and statistics objects by reflection.
package standin;

import static standin.Kernel.*;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.*;
import java.util.function.Supplier;

public class Natives {
  static final Map<String, Field> fields = new HashMap<>();
  static final Map<String, Obj> profiles = new HashMap<>();
  static Properties settings;

  // ---------------------------------------------------------------- reflection
  static Field field(Object o, String n) {
    String key = o.getClass().getName() + "." + n;
    synchronized (fields) {
      Field f = fields.get(key);
      if (f != null) return f;
      for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
        try {
          f = c.getDeclaredField(n);
          f.setAccessible(true);
          fields.put(key, f);
          return f;
        } catch (NoSuchFieldException e) { }
      }
      throw new IllegalStateException("no field " + n + " in " + o.getClass());
    }
  }

  static void set(Object o, String n, Object v) {
    try { field(o, n).set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
  }

  static Object get(Object o, String n) {
    try { return field(o, n).get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
  }

  // ---------------------------------------------------------------- reports
  /** Fills the client's report rep with the description of o. */
  static void fill(Sess s, Object rep, Object o) {
    Cls c = classOf(o);
    set(rep, "oop", oopOf(s, o));
    set(rep, "classOop", c.oop);
    set(rep, "classHistoryOop", c.history == null ? c.oop : c.history.oop);
    set(rep, "namedSize", 0);
    set(rep, "indexedSize", 0L);
    set(rep, "isCollection", false);
    set(rep, "isString", false);
    set(rep, "isDBString", false);
    set(rep, "valueString", null);
    set(rep, "valueBytes", null);
    set(rep, "valueLongs", null);
    byte objType = 0, valType = 6;
    if (o == null) { objType = 3; valType = 0; }
    else if (o instanceof Boolean) { objType = 3; valType = 1; set(rep, "valueLong", (Boolean) o ? 1L : 0L); }
    else if (o instanceof Character) { objType = 3; valType = 2; set(rep, "valueLong", (long) (Character) o); }
    else if (o instanceof Long) { objType = 3; valType = 3; set(rep, "valueLong", o); }
    else if (o instanceof Double) { objType = 1; valType = 4; set(rep, "valueDouble", o); }
    else if (o instanceof BigInteger) {
      objType = 1;
      valType = ((BigInteger) o).bitLength() < 64 ? (byte) 3 : -1;
      set(rep, "valueLong", ((BigInteger) o).longValue());
    } else {
      Obj x = (Obj) o;
      String str = chars(x);
      if (str != null) {
        objType = 1;
        boolean db = str.chars().anyMatch(ch -> ch > 255);
        valType = db ? (byte) 8 : 7;
        set(rep, "isString", true);
        set(rep, "isDBString", db);
        set(rep, "valueBytes", bytes(str, db));
        set(rep, "valueLong", (long) str.length());
        set(rep, "indexedSize", (long) str.length());
      } else if (x.body instanceof byte[]) {
        objType = 1; valType = 5;
        set(rep, "valueBytes", ((byte[]) x.body).clone());
        set(rep, "indexedSize", (long) ((byte[]) x.body).length);
      } else if (x.body instanceof Long && x.cls.kind() == Cls.DATE) {
        valType = 9;
        java.time.ZonedDateTime t = java.time.Instant.ofEpochMilli((Long) x.body).atZone(java.time.ZoneOffset.UTC);
        set(rep, "valueInt1", t.getYear());
        set(rep, "valueInt2", t.getDayOfYear());
        set(rep, "valueLong", (long) t.toLocalTime().toNanoOfDay() / 1000000);
      } else {
        List<Object> l = x instanceof Cls ? null : listOf(x);
        int named = x.iv.length, n = l == null ? 0 : l.size();
        if (l != null) {
          objType = x.cls.kind() == Cls.SET || x.cls.kind() == Cls.BAG ? (byte) 2 : 0;
          set(rep, "isCollection", true);
        }
        long[] oops = new long[named + Math.min(n, 200)];
        for (int k = 0; k < named; k++) oops[k] = oopOf(s, x.iv[k]);
        for (int k = 0; k < oops.length - named; k++) oops[named + k] = oopOf(s, l.get(k));
        set(rep, "namedSize", named);
        set(rep, "indexedSize", (long) n);
        set(rep, "valueLongs", oops);
      }
    }
    set(rep, "objType", objType);
    set(rep, "valueType", valType);
  }

  static byte[] bytes(String s, boolean db) {
    byte[] b = new byte[db ? s.length() * 2 : s.length()];
    for (int k = 0; k < s.length(); k++) {
      char ch = s.charAt(k);
      if (db) { b[2 * k] = (byte) (ch >> 8); b[2 * k + 1] = (byte) ch; } else b[k] = (byte) ch;
    }
    return b;
  }

  /** The server object a client report names: by oop, or (oop 0, objType -1) created from its value. */
  static Object toObj(Sess s, Object rep) {
    if (rep == null) return null;
    long oop = (Long) get(rep, "oop");
    if (oop != 0) return objFor(s, oop);
    long v = (Long) get(rep, "valueLong");
    switch ((Byte) get(rep, "valueType")) {
      case 0: return null;
      case 1: return v == 1;
      case 2: return (char) v;
      case 3: return norm(BigInteger.valueOf(v));
      case 4: return get(rep, "valueDouble");
      case 5: return new Obj(cls("ByteArray"), ((byte[]) get(rep, "valueBytes")).clone());
      case 7: case 8: {
        String str = (String) get(rep, "valueString");
        if (str == null) {
          byte[] b = (byte[]) get(rep, "valueBytes");
          StringBuilder sb = new StringBuilder();
          boolean db = (Boolean) get(rep, "isDBString");
          for (int k = 0; b != null && k < b.length; k += db ? 2 : 1) sb.append(db ? (char) (((b[k] & 255) << 8) | (b[k + 1] & 255)) : (char) (b[k] & 255));
          str = sb.toString();
        }
        return str(str);
      }
      case 9: {
        long day = java.time.LocalDate.ofYearDay((Integer) get(rep, "valueInt1"), (Integer) get(rep, "valueInt2")).toEpochDay();
        return new Obj(cls("DateTime"), day * 86400000L + v);
      }
    }
    throw new Fail(E_OOP, "the report names no object (oop 0, no value)");
  }

  static void fillErr(Object er, int number, String msg, long context, long[] args) {
    if (er == null) return;
    set(er, "number", number);
    set(er, "message", msg);
    set(er, "category", oopOf(null, global("GemStoneError")));
    set(er, "context", context);
    set(er, "fatal", number / 1000 == 4);
    set(er, "argCount", args.length);
    set(er, "args", args);
  }

  /** The end of a call: 0 with result filled, 1 while running, -1 with the error report filled. */
  static int finish(Sess s, Proc p, Object result, Object er) {
    int st = p.state;
    if (st == Proc.RUNNING) return 1;
    if (s.pending == p) s.pending = null;
    if (st == Proc.DONE) {
      fill(s, result, p.result);
      return 0;
    }
    if (st == Proc.SUSPENDED) {
      s.suspended.add(p);
      if (s.suspended.size() > 100) s.suspended.remove(0).terminate();   // the oldest waits no longer
      ExInfo info = exInfo(p.error);
      List<Object> args = info.args == null ? List.of() : listOf(info.args);
      long[] oops = new long[args.size()];
      for (int k = 0; k < oops.length; k++) oops[k] = oopOf(s, args.get(k));
      fillErr(er, info.number, info.text != null ? info.text : MESSAGES.getOrDefault(info.number, "error"), oopOf(s, p), oops);
      return -1;
    }
    fillErr(er, E_TERMINATED, MESSAGES.get(E_TERMINATED), NIL, new long[0]);
    return -1;
  }

  static Sess sess(int id) {
    Sess s = id > 0 && id < Sess.sessions.length ? Sess.sessions[id] : null;
    if (s == null) throw new Fail(E_NOTLOGGEDIN, MESSAGES.get(E_NOTLOGGEDIN));
    Sess.CUR.set(s);
    return s;
  }

  /** Runs a native's body: a Fail or a compile error fills the error report and answers -1. */
  static int run(Object er, Supplier<Integer> body) {
    try {
      return body.get();
    } catch (Fail f) {
      fillErr(er, f.number, f.getMessage(), NIL, new long[0]);
    } catch (Compiler.Error e) {
      Sess s = Sess.current();
      fillErr(er, e.number, e.getMessage() + " at offset " + e.pos, NIL, new long[]{oopOf(s, compileErrorArgs(e))});
    } catch (RuntimeException e) {
      e.printStackTrace();
      fillErr(er, E_INTERNAL, "stand-in internal error: " + e, NIL, new long[0]);
    } finally {
      Sess.CUR.remove();
    }
    return -1;
  }

  static Proc start(Sess s, Supplier<Object> body) {
    Proc p = new Proc(s);
    s.pending = p;
    p.start(body);
    return p;
  }

  // ---------------------------------------------------------------- settings
  static synchronized Properties settings() {
    if (settings == null) {
      settings = new Properties();
      String gs = System.getenv("GEMSTONE");
      try (java.io.FileInputStream in = new java.io.FileInputStream(gs + "/standin.properties")) {
        settings.load(in);
      } catch (java.io.IOException e) {
        throw new Fail(E_STONE, "cannot read the stand-in settings $GEMSTONE/standin.properties");
      }
    }
    return settings;
  }

  static String stoneName() {
    return settings().getProperty("stone", "gs64stone");
  }

  static String version() {
    try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(System.getenv("GEMSTONE") + "/version.txt"))) {
      r.readLine();
      return r.readLine().split(" ")[0];
    } catch (Exception e) {
      return "unknown";
    }
  }

  // ---------------------------------------------------------------- the natives
  public static int _initialize(int useLinked, String appName, int bufSize, int preloadSize, int debugC, long[] kernelOops, Object er) {
    return run(er, () -> {
      boot();
      Object[] k = {null, cls("System"), global("GemStoneError"), 0L, 1L, null, null, true, false, cls("Symbol"), cls("Array"), cls("Association"), cls("UserProfile")};
      for (int i = 0; i < k.length; i++) kernelOops[i] = oopOf(null, k[i]);
      kernelOops[5] = MAXSMALL;
      kernelOops[6] = MINSMALL;
      return 0x282;
    });
  }

  public static int _gciVersion(String[] version, Object er) {
    version[0] = version();
    return 0;
  }

  public static int _login(String stoneNRS, String gemNRS, String user, String password, String hostUser, String hostPassword, Object er) {
    return run(er, () -> {
      boot();
      Gcsi.loginAttempt();
      // This stub uses only the text of stoneNRS after its last '!' and ignores gemNRS, hostUser
      // and hostPassword. The real login uses the gem NRS and the host account to reach or spawn
      // the session's gem process.
      String stone = stoneNRS == null ? "" : stoneNRS.substring(stoneNRS.lastIndexOf('!') + 1);
      if (!stone.equals(stoneName())) throw new Fail(E_STONE, "login refused: no stone named '" + stone + "' (the stand-in's stone is " + stoneName() + ")");
      // In this stub, passwords come from the user.<name> entries of $GEMSTONE/standin.properties,
      // and a missing UserProfile is built on first login. The real server checks the user and
      // password against UserProfiles already held in its repository.
      String pw = user == null ? null : settings().getProperty("user." + user);
      if (pw == null || !pw.equals(password)) throw new Fail(E_LOGIN, "login refused for user '" + user + "': unknown user or wrong password");
      synchronized (Sess.class) {
        Obj profile = profiles.computeIfAbsent(user, u -> {
          Obj ug = new Obj(cls("SymbolDictionary"), new LinkedHashMap<>());
          dictPut(ug, sym("UserGlobals"), ug);
          Obj pr = new Obj(cls("UserProfile"));
          pr.iv[0] = str(u);
          pr.iv[1] = sym("English");
          pr.iv[2] = array(new ArrayList<>(List.of(ug, globals)));
          synchronized (perm) { perm.put(pr.oop, pr); perm.put(ug.oop, ug); }
          return pr;
        });
        for (int id = 1; id < Sess.sessions.length; id++)
          if (Sess.sessions[id] == null) {
            Sess.sessions[id] = new Sess(id, user, profile);
            Gcsi.loggedIn(Sess.sessions[id]);
            return id;
          }
      }
      throw new Fail(E_LOGIN, "login refused: too many sessions");
    });
  }

  public static int _logout(int id, Object er) {
    return run(er, () -> { sess(id).logout(); return 0; });
  }

  public static int _checkErrors(int id, Object er) {
    return run(er, () -> { sess(id); return 0; });
  }

  public static int _setup(int id, Object obj, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      fill(s, obj, toObj(s, obj));
      return 0;
    });
  }

  public static int _nbEnd(int id, Object result, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Proc p = s.pending;
      if (p == null) throw new Fail(E_BUSY, "no execute or perform is running");
      return finish(s, p, result, er);
    });
  }

  public static int _executeStr(int id, String source, Object er) {
    return run(er, () -> execute(sess(id), source));
  }

  static int execute(Sess s, String source) {
    Compiler.MethodNode node = Compiler.doit(source, null, s.symbolList());
    s.count[Sess.EXECUTES]++;
    start(s, () -> runDoit(Proc.current(), node, null));
    return 0;
  }

  public static int _executeObj(int id, Object sourceObj, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      String src = chars(toObj(s, sourceObj));
      if (src == null) throw new Fail(E_ARGCLASS, "execute needs a String");
      return execute(s, src);
    });
  }

  public static int _perform(int id, Object receiver, String selector, Object[] args, int numArgs, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Object rcv = toObj(s, receiver);
      Object[] a = new Object[numArgs];
      for (int k = 0; k < numArgs; k++) a[k] = toObj(s, args[k]);
      s.count[Sess.PERFORMS]++;
      start(s, () -> send(Proc.current(), rcv, selector, a));
      return 0;
    });
  }

  static List<Object> elements(Object o, long start, int n) {
    List<Object> l = listOf(o);
    if (l == null || start < 1 || start + n - 1 > l.size()) throw new Fail(E_INDEX, "index out of range");
    return l.subList((int) start - 1, (int) start - 1 + n);
  }

  public static int _getBytes(int id, Object obj, long start, int n, byte[] bytes, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Obj o = (Obj) toObj(s, obj);
      String str = chars(o);
      byte[] b = str != null ? bytes(str, str.chars().anyMatch(ch -> ch > 255)) : (byte[]) o.body;
      if (start < 1 || start + n - 1 > b.length) throw new Fail(E_INDEX, "index out of range");
      System.arraycopy(b, (int) start - 1, bytes, 0, n);
      s.count[Sess.READS]++;
      return n;
    });
  }

  public static int _getObjs(int id, Object obj, long start, int n, Object[] objs, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      List<Object> l = elements(toObj(s, obj), start, n);
      for (int k = 0; k < n; k++) fill(s, objs[k], l.get(k));
      s.count[Sess.READS]++;
      return n;
    });
  }

  public static int _getNamedObjs(int id, Object obj, long start, int n, Object[] objs, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Obj o = (Obj) toObj(s, obj);
      if (start < 1 || start + n - 1 > o.iv.length) throw new Fail(E_INDEX, "index out of range");
      for (int k = 0; k < n; k++) fill(s, objs[k], o.iv[(int) start - 1 + k]);
      s.count[Sess.READS]++;
      return n;
    });
  }

  public static int _putBytes(int id, Object obj, long start, int n, byte[] bytes, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Obj o = (Obj) toObj(s, obj);
      Prims.mutable(o);
      for (int k = 0; k < n; k++) Prims.atPut(null, o, start + k, o.body instanceof byte[] ? (Object) (long) (bytes[k] & 255) : (Object) (char) (bytes[k] & 255));
      return 0;
    });
  }

  public static int _putObjs(int id, Object obj, long start, int n, Object[] objs, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Obj o = (Obj) toObj(s, obj);
      for (int k = 0; k < n; k++) {
        Object v = toObj(s, objs[k]);
        if (o.cls.kind() == Cls.SET || o.cls.kind() == Cls.BAG) Prims.add(null, o, v);
        else Prims.atPut(null, o, start + k, v);
      }
      return 0;
    });
  }

  public static int _putNamedObjs(int id, Object obj, long start, int n, Object[] objs, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Obj o = (Obj) toObj(s, obj);
      if (start < 1 || start + n - 1 > o.iv.length) throw new Fail(E_INDEX, "index out of range");
      Prims.mutable(o);
      for (int k = 0; k < n; k++) o.iv[(int) start - 1 + k] = toObj(s, objs[k]);
      return 0;
    });
  }

  public static int _isKindOf(int id, Object obj, Object cls, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Object c = toObj(s, cls);
      return c instanceof Cls && classOf(toObj(s, obj)).inheritsFrom((Cls) c) ? 1 : 0;
    });
  }

  public static int _releaseOops(int id, long[] oops, int n, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      synchronized (s.exports) { for (int k = 0; k < n; k++) s.exports.remove(oops[k]); }
      return 0;
    });
  }

  public static int _changedOops(int id, long[] buf, int max, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      int n = 0;
      synchronized (Sess.class) {
        for (java.util.Iterator<Long> it = s.changed.iterator(); it.hasNext() && n < max; n++) {
          buf[n] = it.next();
          it.remove();
        }
      }
      return n;
    });
  }

  public static int _continue(int id, Object process, Object stResult, Object jvResult, String errMsg, String errStack, Object er) {
    return run(er, () -> {
      Sess s = sess(id);
      Object p = toObj(s, process);
      if (!(p instanceof Proc) || ((Proc) p).state != Proc.SUSPENDED) throw new Fail(E_ARGCLASS, "not a suspended process");
      Proc proc = (Proc) p;
      Object v = stResult == null ? null : toObj(s, stResult);
      s.suspended.remove(proc);
      proc.resume(v, errMsg);
      proc.await();
      return finish(s, proc, jvResult, er);
    });
  }

  public static int _GCSIinitialize(Object er) {
    return run(er, () -> Gcsi._GCSIinitialize(er));
  }

  public static int _GCSIstatNames(String[][] names, Object er) {
    return run(er, () -> Gcsi._GCSIstatNames(names, er));
  }

  public static int _GCSIattach(String stone, Object er) {
    return run(er, () -> Gcsi._GCSIattach(stone, er));
  }

  public static int _GCSIdetach(Object er) {
    return run(er, () -> Gcsi._GCSIdetach(er));
  }

  public static int _GCSIsampleStats(long[] ids, Object er) {
    return run(er, () -> Gcsi._GCSIsampleStats(ids, er));
  }

  public static int _GCSIgetStats(long pid, Object stats, Object er) {
    return run(er, () -> Gcsi._GCSIgetStats(pid, stats, er));
  }
}
