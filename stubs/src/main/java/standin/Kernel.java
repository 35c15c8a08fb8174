// Stand-in for the object server: its kernel. Boots the kernel classes and globals, sends
// messages, signals errors, and holds the helpers the Java primitives share (equality, printing,
// numbers, collections, dictionaries, oops). The primitives themselves are in Prims.java and the
// methods written in Smalltalk in kernel.st.
package standin;

import java.math.BigInteger;
import java.util.*;

public class Kernel {
  // error numbers (1xxx compile, 2xxx runtime, 3xxx aborting, 4xxx fatal, 6xxx events)
  public static final int E_MNU = 2101, E_ZERODIVIDE = 2102, E_USER = 2103, E_INDEX = 2104, E_ARGCLASS = 2105, E_OOP = 2106,
      E_ARGCOUNT = 2107, E_BOOLEAN = 2108, E_CANNOTRETURN = 2109, E_NOTFOUND = 2110, E_INVARIANT = 2111, E_STACK = 2112,
      E_CLIENT = 2113, E_TXN = 2114, E_LOCK = 2115, E_CLASS = 2116, E_INTERNAL = 2117, E_FORWARDER = 2336,
      E_TERMINATED = 3001, E_LOGIN = 4001, E_STONE = 4002, E_NOTLOGGEDIN = 4100, E_BUSY = 4101,
      E_HALT = 6003, E_STEP = 6002, E_BREAK = 6004, E_SIGNAL = 6010;

  /** The texts of the error numbers, also served by GemStoneError at: #English. */
  public static final Map<Integer, String> MESSAGES = new LinkedHashMap<>();
  static {
    String[] m = {
      "1001", "unexpected character", "1002", "expected an expression", "1003", "expected a right bracket ]",
      "1004", "expected a right parenthesis )", "1005", "unterminated string or comment", "1006", "undefined symbol",
      "1007", "expected a message pattern", "1008", "cannot store into this name", "1009", "expected a variable name or |",
      "1010", "expected the end of the statement", "1011", "expected a right brace }", "1012", "bad literal",
      "2101", "message not understood", "2102", "division by zero", "2103", "an error was signaled",
      "2104", "index out of range", "2105", "argument of the wrong class", "2106", "invalid object identifier",
      "2107", "wrong number of arguments", "2108", "expected a Boolean", "2109", "cannot return: the home context has returned",
      "2110", "object not found", "2111", "the object cannot be modified", "2112", "stack overflow",
      "2113", "error reported by a client object", "2114", "transaction error", "2115", "lock denied",
      "2116", "class definition error", "2117", "stand-in internal error", "2336", "message sent to a client object",
      "3001", "the process was terminated", "4001", "login refused: unknown user or wrong password",
      "4002", "login refused: no such stone", "4100", "the session is not logged in", "4101", "the session is busy",
      "6002", "single step", "6003", "halt", "6004", "breakpoint", "6009", "signaled abort", "6010", "signal from another session"};
    for (int k = 0; k < m.length; k += 2) MESSAGES.put(Integer.parseInt(m[k]), m[k + 1]);
  }

  /** An error met outside a server process (by a native call). */
  public static class Fail extends RuntimeException {
    public final int number;
    public Fail(int n, String msg) { super(msg); number = n; }
  }

  /** What an exception instance carries (its Obj.body). */
  public static class ExInfo {
    public int number = E_USER;
    public String text;
    public Obj args;            // Array
    public Proc.Handler handler;
    public int index;
  }

  static final Map<String, Cls> classes = new HashMap<>();
  static final Map<String, Obj> symbols = new HashMap<>();
  static final Map<Long, Object> perm = new HashMap<>();
  static final IdentityHashMap<Object, Long> boxOops = new IdentityHashMap<>();
  public static Obj globals;
  public static final long NIL = 14, TRUE = 22, FALSE = 30;
  public static final long MAXSMALL = (1L << 60) - 1, MINSMALL = -(1L << 60);
  static String category = "";
  static boolean booted;

  public static Cls cls(String name) {
    return classes.get(name);
  }

  public static Object global(String name) {
    return dictAt(globals, sym(name), null);
  }

  // ---------------------------------------------------------------- boot
  public static synchronized void boot() {
    if (booted) return;
    booted = true;
    Cls object = def("Object", null, Cls.OBJ), behavior = def("Behavior", object, Cls.OBJ);
    Cls klass = def("Class", behavior, Cls.OBJ), metaclass = def("Metaclass", behavior, Cls.OBJ);
    for (Cls c : classes.values()) { c.cls.cls = metaclass; c.cls.iv = Obj.NONE; }
    object.cls.superclass = klass;
    klass.subclasses.add(object.cls);
    def("UndefinedObject", object, Cls.OBJ);
    Cls bool = def("Boolean", object, Cls.OBJ);
    def("True", bool, Cls.OBJ); def("False", bool, Cls.OBJ);
    Cls mag = def("Magnitude", object, Cls.OBJ), num = def("Number", mag, Cls.OBJ);
    // SmallInteger and LargeInteger sit directly under Number in this stub, with no Integer class
    // between them, unlike GemStone/S, where both inherit from Integer; code that looks up or
    // extends Integer finds no such class here.
    def("SmallInteger", num, Cls.OBJ); def("LargeInteger", num, Cls.OBJ); def("Float", num, Cls.OBJ);
    def("Character", mag, Cls.OBJ); def("DateTime", mag, Cls.DATE);
    Cls coll = def("Collection", object, Cls.OBJ), seq = def("SequenceableCollection", coll, Cls.LIST);
    Cls arr = def("Array", seq, Cls.LIST);
    def("ByteArray", seq, Cls.BYTES);
    Cls cc = def("CharacterCollection", seq, Cls.STR), str = def("String", cc, Cls.STR);
    def("Symbol", str, Cls.SYM).invariantInstances = true;
    Cls oc = def("OrderedCollection", seq, Cls.LIST);
    def("SortedCollection", oc, Cls.LIST, "sortBlock");
    def("Interval", seq, Cls.LIST, "from", "to", "by");
    def("ClassHistory", arr, Cls.LIST);
    def("ExceptionSet", arr, Cls.LIST);
    Cls bag = def("Bag", coll, Cls.BAG);
    def("IdentityBag", bag, Cls.BAG).ident = true;
    Cls set = def("Set", coll, Cls.SET);
    def("IdentitySet", set, Cls.SET).ident = true;
    Cls dict = def("Dictionary", coll, Cls.DICT);
    def("SymbolDictionary", dict, Cls.DICT);
    def("Association", mag, Cls.OBJ, "key", "value");
    def("ExecBlock", object, Cls.OBJ);
    Cls exc = def("Exception", object, Cls.OBJ), error = def("Error", exc, Cls.OBJ);
    def("ZeroDivide", error, Cls.OBJ); def("MessageNotUnderstood", error, Cls.OBJ); def("CompileError", error, Cls.OBJ);
    def("Halt", exc, Cls.OBJ);
    def("GsProcess", object, Cls.OBJ); def("GsNMethod", object, Cls.OBJ);
    def("UserProfile", object, Cls.OBJ, "userId", "nativeLanguage", "symbolList");
    def("System", object, Cls.OBJ); def("GsCurrentSession", object, Cls.OBJ, "session");
    def("GbjGciInterface", object, Cls.OBJ); def("ClientForwarder", object, Cls.OBJ, "clientId", "session");
    globals = new Obj(cls("SymbolDictionary"), new LinkedHashMap<>());
    perm.put(globals.oop, globals);
    for (Cls c : new ArrayList<>(classes.values())) register(c, globals);
    dictPut(globals, sym("Globals"), globals);
    Obj gse = new Obj(cls("SymbolDictionary"), new LinkedHashMap<>()), table = new Obj(cls("Dictionary"), new LinkedHashMap<>());
    for (Map.Entry<Integer, String> e : MESSAGES.entrySet()) dictPut(table, (long) e.getKey(), str(e.getValue()));
    dictPut(gse, sym("English"), table);
    perm.put(gse.oop, gse);
    dictPut(globals, sym("GemStoneError"), gse);
    Prims.install();
    loadSmalltalk("kernel.st");
    standin.tools.ToolsInterface.install();
  }

  public static Cls def(String name, Cls sup, int kind, String... ivs) {
    Cls meta = new Cls(cls("Metaclass"), true);
    meta.superclass = sup == null ? cls("Class") : sup.cls;
    Cls c = new Cls(meta, false);
    meta.thisClass = c;
    c.name = name;
    c.superclass = sup;
    c.kind = kind;
    c.instVarNames.addAll(Arrays.asList(ivs));
    if (sup != null) sup.subclasses.add(c);
    if (sup != null) sup.cls.subclasses.add(meta);
    classes.put(name, c);
    return c;
  }

  /** Gives a new class its history and a place in a dictionary. */
  public static void register(Cls c, Obj dict) {
    if (c.history == null) c.history = new Obj(cls("ClassHistory"), new ArrayList<>(List.of(c)));
    c.dict = dict;
    synchronized (perm) {
      perm.put(c.oop, c);
      perm.put(c.cls.oop, c.cls);
      perm.put(c.history.oop, c.history);
    }
    if (dict != null) dictPut(dict, sym(c.name), c);
  }

  /** Reads methods written in Smalltalk: "!! Class[ class] category" lines start a group, "!" lines end each method. */
  static void loadSmalltalk(String resource) {
    try (java.io.InputStream in = Kernel.class.getResourceAsStream(resource)) {
      String all = new String(in.readAllBytes(), "UTF-8");
      Cls c = null;
      String cat = "";
      StringBuilder m = new StringBuilder();
      for (String line : all.split("\n")) {
        if (line.startsWith("!! ")) {
          String[] w = line.substring(3).split(" ", 3);
          boolean meta = w.length > 1 && w[1].equals("class");
          c = meta ? cls(w[0]).cls : cls(w[0]);
          cat = meta ? (w.length > 2 ? w[2] : "") : line.substring(3 + w[0].length()).trim();
        } else if (line.equals("!")) {
          compile(c, m.toString().trim(), cat, List.of(globals));
          m.setLength(0);
        } else if (c != null) m.append(line).append('\n');
      }
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Compiles and installs a method; answers it. */
  public static Meth compile(Cls c, String src, String cat, List<Obj> symbolList) {
    Compiler.MethodNode n = Compiler.method(src, c, symbolList);
    Meth m = new Meth(c, n.selector, src, cat, n, null);
    c.methods.put(n.selector, m);
    return m;
  }

  // ---------------------------------------------------------------- primitives registration
  /** Sets the category of the primitives registered next. */
  public static void category(String cat) {
    category = cat;
  }

  /**
   * Defines a primitive method: className is "Foo" or "Foo class"; the browser shows its pattern
   * followed by comment and "&lt;primitive&gt;".
   */
  public static Meth prim(String className, String sel, String comment, Meth.Prim fn) {
    String[] w = className.split(" ");
    Cls c = w.length > 1 ? cls(w[0]).cls : cls(w[0]);
    String src = pattern(sel) + "\n\t\"" + comment.replace("\"", "'") + "\"\n\t<primitive>";
    Meth m = new Meth(c, sel, src, category, null, fn);
    c.methods.put(sel, m);
    return m;
  }

  public static Meth prim(String className, String sel, Meth.Prim fn) {
    return prim(className, sel, "Java primitive of the stand-in", fn);
  }

  static String pattern(String sel) {
    if (!sel.contains(":")) return Character.isLetter(sel.charAt(0)) ? sel : sel + " anObject";
    StringBuilder b = new StringBuilder();
    int k = 1;
    for (String part : sel.split(":")) b.append(b.length() > 0 ? " " : "").append(part).append(": arg").append(k++);
    return b.toString();
  }

  // ---------------------------------------------------------------- sending and errors
  public static Cls classOf(Object o) {
    if (o == null) return cls("UndefinedObject");
    if (o instanceof Obj) return ((Obj) o).cls;
    if (o instanceof Long) return cls("SmallInteger");
    if (o instanceof Boolean) return cls((Boolean) o ? "True" : "False");
    if (o instanceof Character) return cls("Character");
    if (o instanceof Double) return cls("Float");
    if (o instanceof BigInteger) return cls("LargeInteger");
    throw new IllegalStateException("not a server object: " + o.getClass());
  }

  public static Object send(Proc p, Object rcv, String sel, Object... args) {
    return send(p, rcv, sel, args, null, false);
  }

  public static Object send(Proc p, Object rcv, String sel, Object[] args, Cls start, boolean sup) {
    p.sess.count[Sess.SENDS]++;
    Cls c = start != null ? start : classOf(rcv);
    if (!sup && c == cls("ClientForwarder") && !sel.equals("printString")) return Callbacks.forward(p, (Obj) rcv, sel, args);
    Meth m = c == null ? null : c.lookup(sel);
    if (m == null) {
      Object[] mnu = {rcv, sym(sel), array(new ArrayList<>(Arrays.asList(args)))};
      return error(p, E_MNU, article(classOf(rcv).name()) + " does not understand #" + sel, mnu);
    }
    return m.invoke(p, rcv, args);
  }

  /** Signals an error in process p (or throws Fail outside a process); answers what it is resumed with. */
  public static Object error(Proc p, int number, String text, Object... args) {
    String cn = number == E_MNU ? "MessageNotUnderstood" : number == E_ZERODIVIDE ? "ZeroDivide" : number / 1000 == 1 ? "CompileError"
        : number == E_HALT ? "Halt" : "Error";
    if (p == null) throw new Fail(number, text);
    Obj ex = newInstance(cls(cn), 0);
    ExInfo info = exInfo(ex);
    info.number = number;
    info.text = text;
    info.args = array(new ArrayList<>(Arrays.asList(args == null ? new Object[]{null} : args)));
    return p.signal(ex, Integer.MAX_VALUE);
  }

  public static ExInfo exInfo(Obj ex) {
    if (!(ex.body instanceof ExInfo)) ex.body = new ExInfo();
    return (ExInfo) ex.body;
  }

  public static boolean isError(Obj ex) {
    return ex.cls.inheritsFrom(cls("Error"));
  }

  static boolean handles(Proc p, Object exClass, Obj ex) {
    if (exClass instanceof Cls) return ex.cls.inheritsFrom((Cls) exClass);
    if (exClass instanceof Obj && ((Obj) exClass).cls == cls("ExceptionSet")) {
      for (Object c : listOf(exClass)) if (handles(p, c, ex)) return true;
    }
    return false;
  }

  /** Compiles and runs a doit in process p with self as receiver. */
  public static Object runDoit(Proc p, Compiler.MethodNode node, Object self) {
    Frame f = new Frame(p, null, null, self, new Object[node.nVars], null);
    f.code = node;
    p.push(f);
    try {
      return node.run(f);
    } catch (Frame.Ret r) {
      if (r.home != f) throw r;
      return r.value;
    } catch (Frame.Restart r) {
      if (r.frame != f) throw r;
      f.dead = true;
      p.pop(f);
      return runDoit(p, node, self);
    } finally {
      f.dead = true;
      p.pop(f);
    }
  }

  /** A compile error as an error-descriptor array: #( #(number offset message) ). */
  public static Obj compileErrorArgs(Compiler.Error e) {
    Obj d = array(new ArrayList<>(List.of((long) e.number, (long) e.pos, str(e.getMessage()))));
    return array(new ArrayList<>(List.of(d)));
  }

  public static Object value(Proc p, Object blk, Object... args) {
    if (blk instanceof Blk) return ((Blk) blk).value(p, args);
    if (blk instanceof Obj && ((Obj) blk).cls == cls("Symbol") && args.length > 0)
      return send(p, args[0], (String) ((Obj) blk).body, Arrays.copyOfRange(args, 1, args.length));
    return send(p, blk, args.length == 0 ? "value" : "value:", args);
  }

  public static boolean truth(Proc p, Object b) {
    if (b instanceof Boolean) return (Boolean) b;
    Object r = error(p, E_BOOLEAN, "expected a Boolean, got " + printString(null, b), b);
    return Boolean.TRUE.equals(r);
  }

  // ---------------------------------------------------------------- objects
  public static Obj str(String s) {
    return new Obj(cls("String"), new StringBuilder(s));
  }

  public static synchronized Obj sym(String s) {
    Obj o = symbols.get(s);
    if (o == null) {
      o = new Obj(cls("Symbol"), s);
      symbols.put(s, o);
    }
    return o;
  }

  public static Obj array(List<Object> l) {
    return new Obj(cls("Array"), l instanceof ArrayList ? l : new ArrayList<>(l));
  }

  /** Is o a String or Symbol; its characters. */
  public static String chars(Object o) {
    if (o instanceof Obj) {
      Object b = ((Obj) o).body;
      if (b instanceof StringBuilder || b instanceof String) return b.toString();
    }
    return null;
  }

  /** A new instance of c with n indexed slots (for indexable kinds). */
  public static Obj newInstance(Cls c, int n) {
    if (c.isMeta || c.inheritsFrom(cls("Behavior")) || c.inheritsFrom(cls("Boolean")) || c.inheritsFrom(cls("Number")) || c == cls("UndefinedObject")
        || c == cls("Character") || c.kind() == Cls.SYM || c == cls("GsProcess") || c == cls("GsNMethod") || c == cls("ExecBlock"))
      throw new Fail(E_CLASS, "cannot create instances of " + c.name());
    Obj o = new Obj(c);
    switch (c.kind()) {
      case Cls.STR: o.body = new StringBuilder(" ".repeat(n)); break;
      case Cls.SYM: o.body = ""; break;
      case Cls.LIST: case Cls.SET: case Cls.BAG: o.body = new ArrayList<>(Collections.nCopies(n, null)); break;
      case Cls.DICT: o.body = new LinkedHashMap<K, Object>(); break;
      case Cls.BYTES: o.body = new byte[n]; break;
      case Cls.DATE: o.body = System.currentTimeMillis(); break;
      default: if (c.inheritsFrom(cls("Exception"))) o.body = new ExInfo();
    }
    return o;
  }

  /** The elements of a collection (a snapshot for LIST/SET/BAG, values for a dictionary). */
  @SuppressWarnings("unchecked")
  public static List<Object> listOf(Object o) {
    if (!(o instanceof Obj)) return null;
    Object b = ((Obj) o).body;
    if (b instanceof ArrayList) return (ArrayList<Object>) b;
    if (b instanceof LinkedHashMap) return new ArrayList<>(((LinkedHashMap<K, Object>) b).values());
    if (b instanceof StringBuilder || b instanceof String) {
      String s = b.toString();
      List<Object> l = new ArrayList<>(s.length());
      for (int k = 0; k < s.length(); k++) l.add(s.charAt(k));
      return l;
    }
    if (b instanceof byte[]) {
      List<Object> l = new ArrayList<>();
      for (byte x : (byte[]) b) l.add((long) (x & 255));
      return l;
    }
    return null;
  }

  // ---------------------------------------------------------------- equality, hashing, dictionaries
  public static boolean ident(Object a, Object b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    if (a instanceof Long || a instanceof Character || a instanceof Boolean) return a.equals(b);
    return false;
  }

  public static boolean eq(Object a, Object b) {
    if (ident(a, b)) return true;
    if (a instanceof Number && b instanceof Number) return Num.compare(a, b) == 0;
    String sa = chars(a), sb = chars(b);
    if (sa != null && sb != null) return sa.equals(sb) && (((Obj) a).cls == ((Obj) b).cls || !(((Obj) a).body instanceof String && ((Obj) b).body instanceof String));
    if (a instanceof Obj && b instanceof Obj && ((Obj) a).cls == ((Obj) b).cls) {
      Obj x = (Obj) a, y = (Obj) b;
      if (x.cls == cls("Association")) return eq(x.iv[0], y.iv[0]) && eq(x.iv[1], y.iv[1]);
      if (x.body instanceof ArrayList && x.cls.kind() == Cls.LIST && !(x instanceof Cls)) {
        List<?> l = (List<?>) x.body, m = (List<?>) y.body;
        if (l.size() != m.size()) return false;
        for (int k = 0; k < l.size(); k++) if (!eq(l.get(k), m.get(k))) return false;
        return true;
      }
      if (x.body instanceof byte[]) return Arrays.equals((byte[]) x.body, (byte[]) y.body);
      if (x.body instanceof Long && x.cls.kind() == Cls.DATE) return x.body.equals(y.body);
    }
    return false;
  }

  public static int hash(Object a) {
    if (a == null) return 0;
    if (a instanceof Number) {
      double d = ((Number) a).doubleValue();
      return d == Math.rint(d) && Math.abs(d) < 9e15 ? Long.hashCode((long) d) : Double.hashCode(d);
    }
    String s = chars(a);
    if (s != null) return s.hashCode();
    if (a instanceof Character || a instanceof Boolean) return a.hashCode();
    return System.identityHashCode(a);
  }

  /** A dictionary key with the server's equality. */
  public static final class K {
    public final Object key;
    K(Object k) { key = k; }
    public boolean equals(Object o) { return o instanceof K && eq(key, ((K) o).key); }
    public int hashCode() { return hash(key); }
  }

  @SuppressWarnings("unchecked")
  public static LinkedHashMap<K, Object> map(Object dict) {
    return (LinkedHashMap<K, Object>) ((Obj) dict).body;
  }

  public static Object dictAt(Obj dict, Object key, Object absent) {
    synchronized (dict) {
      K k = new K(key);
      LinkedHashMap<K, Object> m = map(dict);
      return m.containsKey(k) ? m.get(k) : absent;
    }
  }

  public static boolean dictIncludesKey(Obj dict, Object key) {
    synchronized (dict) { return map(dict).containsKey(new K(key)); }
  }

  public static void dictPut(Obj dict, Object key, Object value) {
    Sess.touch(dict);
    synchronized (dict) { map(dict).put(new K(key), value); }
  }

  // ---------------------------------------------------------------- printing
  public static String article(String name) {
    return ("AEIOU".indexOf(name.charAt(0)) >= 0 ? "an" : "a") + name;
  }

  /** printString; elements are printed by sending printString when p is not null. */
  public static String printString(Proc p, Object o) {
    if (o == null) return "nil";
    if (o instanceof Boolean || o instanceof Long || o instanceof BigInteger) return o.toString();
    if (o instanceof Double) return Num.print((Double) o);
    if (o instanceof Character) return "$" + o;
    if (o instanceof Cls) return ((Cls) o).name();
    Obj x = (Obj) o;
    String n = x.cls.name();
    if (x.body instanceof String) {
      String s = (String) x.body;
      return s.matches("[A-Za-z_][A-Za-z0-9_]*|([A-Za-z_][A-Za-z0-9_]*:)+|[-+*/\\\\<>=~@%|&?,]+") ? "#" + s : "#'" + s.replace("'", "''") + "'";
    }
    if (x.body instanceof StringBuilder) return "'" + x.body.toString().replace("'", "''") + "'";
    if (x instanceof Meth) return x.toString();
    if (x.cls == cls("Association")) return elem(p, x.iv[0]) + "->" + elem(p, x.iv[1]);
    if (x.cls == cls("Interval")) return "(" + x.iv[0] + " to: " + x.iv[1] + (Long.valueOf(1).equals(x.iv[2]) ? "" : " by: " + x.iv[2]) + ")";
    if (x.body instanceof Long && x.cls.kind() == Cls.DATE) return java.time.Instant.ofEpochMilli((Long) x.body).toString();
    if (x.body instanceof ExInfo) return article(n) + (((ExInfo) x.body).text == null ? "" : ": " + ((ExInfo) x.body).text);
    if ((x.body instanceof LinkedHashMap || x.body instanceof ArrayList) && !PRINTING.get().add(x)) return article(n) + "( ... )";
    try {
      return printElements(p, x, n);
    } finally {
      PRINTING.get().remove(x);
    }
  }

  static final ThreadLocal<Set<Object>> PRINTING = ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

  static String printElements(Proc p, Obj x, String n) {
    if (x.body instanceof LinkedHashMap) {
      StringBuilder b = new StringBuilder(article(n)).append("(");
      for (Map.Entry<K, Object> e : new ArrayList<>(map(x).entrySet())) {
        b.append(" ").append(elem(p, e.getKey().key)).append("->").append(elem(p, e.getValue()));
        if (b.length() > 100000) return b.append(" ...)").toString();
      }
      return b.append(" )").toString();
    }
    if (x.body instanceof ArrayList || x.body instanceof byte[]) {
      StringBuilder b = new StringBuilder(article(n)).append("(");
      for (Object e : new ArrayList<>(listOf(x))) {
        b.append(" ").append(elem(p, e));
        if (b.length() > 100000) return b.append(" ...)").toString();
      }
      return b.append(" )").toString();
    }
    return article(n);
  }

  static String elem(Proc p, Object e) {
    if (p == null) return printString(null, e);
    String s = chars(send(p, e, "printString"));
    return s == null ? printString(null, e) : s;
  }

  public static String displayString(Proc p, Object o) {
    if (o instanceof Character) return o.toString();
    String s = chars(o);
    if (s != null) return s;
    return p == null ? printString(null, o) : chars(send(p, o, "printString"));
  }

  // ---------------------------------------------------------------- numbers
  public static Object norm(BigInteger v) {
    if (v.bitLength() < 63) {
      long l = v.longValue();
      if (l >= MINSMALL && l <= MAXSMALL) return l;
    }
    return v;
  }

  public static Object negated(Object n) {
    return Num.arith(null, "-", 0L, n);
  }

  // ---------------------------------------------------------------- oops
  public static long oopOf(Sess s, Object o) {
    if (o == null) return NIL;
    if (o instanceof Boolean) return (Boolean) o ? TRUE : FALSE;
    if (o instanceof Long) return ((Long) o << 3) | 2;
    if (o instanceof Character) return ((long) (Character) o << 3) | 4;
    long oop;
    if (o instanceof Obj) oop = ((Obj) o).oop;
    else synchronized (boxOops) {
      oop = boxOops.computeIfAbsent(o, x -> Obj.next.getAndIncrement() * 8);
    }
    if (s != null) synchronized (s.exports) { s.exports.put(oop, o); }
    return oop;
  }

  public static Object objFor(Sess s, long oop) {
    if (oop == NIL) return null;
    if (oop == TRUE) return Boolean.TRUE;
    if (oop == FALSE) return Boolean.FALSE;
    if ((oop & 7) == 2) return oop >> 3;
    if ((oop & 7) == 4) return (char) (oop >>> 3);
    Object o;
    synchronized (s.exports) { o = s.exports.get(oop); }
    if (o != null) return o;
    synchronized (perm) { o = perm.get(oop); }
    if (o != null) return o;
    for (Sess t : Sess.sessions) if (t != null) synchronized (t.exports) { if (t.exports.containsKey(oop)) return t.exports.get(oop); }
    throw new Fail(E_OOP, "invalid object identifier " + oop);
  }

  // ---------------------------------------------------------------- locks
  static final IdentityHashMap<Obj, Object[]> locks = new IdentityHashMap<>();

  /** kind: "read", "write" or "exclusive"; null removes this session's lock. */
  static void lock(Proc p, Object o, String kind) {
    if (!(o instanceof Obj)) return;
    Obj x = (Obj) o;
    Object held = null;
    synchronized (locks) {
      Object[] l = locks.get(x);
      if (kind == null) {
        if (l != null) { ((Set<?>) l[1]).remove(p.sess); if (((Set<?>) l[1]).isEmpty()) locks.remove(x); }
        return;
      }
      if (l != null) {
        Set<?> holders = (Set<?>) l[1];
        boolean others = holders.size() > (holders.contains(p.sess) ? 1 : 0);
        if (others && (!kind.equals("read") || !l[0].equals("read"))) held = l[0];
      }
      if (held == null) {
        Set<Sess> holders = l == null ? new HashSet<>() : castSet(l[1]);
        holders.add(p.sess);
        locks.put(x, new Object[]{kind, holders});
      }
    }
    if (held != null) error(p, E_LOCK, "lock denied: another session holds a " + held + " lock on " + printString(null, o), o);
  }

  @SuppressWarnings("unchecked")
  static Set<Sess> castSet(Object o) {
    return (Set<Sess>) o;
  }

  static void releaseLocks(Sess s) {
    synchronized (locks) {
    for (Iterator<Map.Entry<Obj, Object[]>> it = locks.entrySet().iterator(); it.hasNext(); ) {
      Set<?> h = (Set<?>) it.next().getValue()[1];
      h.remove(s);
      if (h.isEmpty()) it.remove();
    }
    }
  }
}
