// Stand-in for the object server: the kernel's methods written in Java (primitives), one
// registration per selector; the methods written in Smalltalk are in kernel.st.
package standin;

import static standin.Kernel.*;

import java.math.BigInteger;
import java.util.*;

/**
 * Registers Java implementations of kernel messages: install calls prim for each class and
 * selector with a lambda that takes the process p, the receiver s and the arguments a, interleaved
 * with category calls, and ends by calling System_.install. The small helpers lng, txt, lst, elems
 * and index check and convert arguments, throwing Fail with an error code when the check fails;
 * index turns a 1-based Smalltalk index into a 0-based Java one. Collection helpers such as at,
 * atPut and size choose their path by the Java type of the object's body: LinkedHashMap,
 * ArrayList, byte[] or character text. The changing helpers add, remove and atPut call mutable
 * first. It refuses symbols, intervals and objects marked by immediateInvariant, and records the
 * write through Sess.touch.
 */
class Prims {
  static Obj o(Object x) { return (Obj) x; }
  static long lng(Object x) {
    if (!(x instanceof Long)) throw new Fail(E_ARGCLASS, "expected a SmallInteger, got " + printString(null, x));
    return (Long) x;
  }
  static String txt(Object x) {
    String s = chars(x);
    if (s == null) throw new Fail(E_ARGCLASS, "expected a String or Symbol, got " + printString(null, x));
    return s;
  }
  @SuppressWarnings("unchecked")
  static ArrayList<Object> lst(Object x) {
    if (!(x instanceof Obj) || !(((Obj) x).body instanceof ArrayList)) throw new Fail(E_ARGCLASS, "not a collection: " + printString(null, x));
    return (ArrayList<Object>) ((Obj) x).body;
  }
  static List<Object> elems(Object x) {
    List<Object> l = listOf(x);
    if (l == null) throw new Fail(E_ARGCLASS, "not a collection: " + printString(null, x));
    return new ArrayList<>(l);
  }
  static int index(Object i, int size) {
    long k = lng(i);
    if (k < 1 || k > size) throw new Fail(E_INDEX, "index " + k + " out of range 1.." + size);
    return (int) k - 1;
  }
  static void mutable(Obj x) {
    if (x.cls.kind() == Cls.SYM || x.cls == cls("Interval") || invariant.containsKey(x)) throw new Fail(E_INVARIANT, "the object cannot be modified: " + printString(null, x));
    Sess.touch(x);
  }
  static final Map<Obj, Boolean> invariant = Collections.synchronizedMap(new WeakHashMap<>());
  static Object bool(boolean b) { return b; }

  static Obj newLike(Obj x, int n) {
    Cls c = x.cls == cls("Interval") ? cls("Array") : x.cls.kind() == Cls.SYM ? cls("String") : x.cls;
    Obj r = newInstance(c, n);
    if (c == cls("SortedCollection")) r.iv[0] = x.iv[0];
    return r;
  }

  /** Adds e to collection x. */
  static Object add(Proc p, Obj x, Object e) {
    mutable(x);
    switch (x.cls.kind()) {
      case Cls.STR: ((StringBuilder) x.body).append((char) (Character) e); return e;
      case Cls.SET: if (indexOf(x, e) < 0) lst(x).add(e); return e;
      case Cls.DICT: {
        if (!(e instanceof Obj) || ((Obj) e).cls != cls("Association")) throw new Fail(E_ARGCLASS, "a Dictionary adds only Associations");
        dictPut(x, o(e).iv[0], o(e).iv[1]);
        return e;
      }
      case Cls.BYTES: {
        byte[] b = (byte[]) x.body;
        b = Arrays.copyOf(b, b.length + 1);
        b[b.length - 1] = (byte) lng(e);
        x.body = b;
        return e;
      }
    }
    ArrayList<Object> l = lst(x);
    if (x.cls.inheritsFrom(cls("SortedCollection"))) {
      int k = l.size();
      while (k > 0 && !before(p, x.iv[0], l.get(k - 1), e)) k--;
      l.add(k, e);
    } else l.add(e);
    return e;
  }

  static boolean before(Proc p, Object sortBlock, Object a, Object b) {
    return truth(p, sortBlock == null ? send(p, a, "<=", b) : value(p, sortBlock, a, b));
  }

  static void sort(Proc p, List<Object> l, Object blk) {
    l.sort((a, b) -> before(p, blk, a, b) ? (before(p, blk, b, a) ? 0 : -1) : 1);
  }

  static int indexOf(Obj x, Object e) {
    List<Object> l = listOf(x);
    boolean id = x.cls.ident();
    for (int k = 0; k < l.size(); k++) if (id ? ident(l.get(k), e) : eq(l.get(k), e)) return k;
    return -1;
  }

  static Object remove(Proc p, Obj x, Object e, Object ifAbsent, boolean identical) {
    mutable(x);
    if (x.cls.kind() == Cls.DICT) {
      for (Map.Entry<K, Object> en : map(x).entrySet())
        if (identical ? ident(en.getValue(), e) : eq(en.getValue(), e)) { map(x).remove(en.getKey()); return e; }
    } else {
      List<Object> l = lst(x);
      for (int k = 0; k < l.size(); k++) if (identical || x.cls.ident() ? ident(l.get(k), e) : eq(l.get(k), e)) { l.remove(k); return e; }
    }
    return ifAbsent != null ? value(p, ifAbsent) : error(p, E_NOTFOUND, "object not found: " + printString(null, e), e);
  }

  static Obj collection(String cn, List<Object> l) {
    return withAll(null, cls(cn), l);
  }

  static Obj withAll(Proc p, Cls c, List<Object> l) {
    Obj r = newInstance(c, 0);
    if (r.body instanceof ArrayList && c.kind() == Cls.LIST && !c.inheritsFrom(cls("SortedCollection"))) r.body = new ArrayList<>(l);
    else for (Object e : l) add(p, r, e);
    return r;
  }

  static Object at(Proc p, Object s, Object i) {
    if (!(s instanceof Obj)) throw new Fail(E_INDEX, printString(null, s) + " is not indexable");
    Obj x = o(s);
    if (x.body instanceof LinkedHashMap) {
      Object v = dictAt(x, i, NOTFOUND);
      return v == NOTFOUND ? error(p, E_NOTFOUND, "key not found: " + printString(null, i), i) : v;
    }
    if (x.body instanceof ArrayList) { List<Object> l = lst(x); return l.get(index(i, l.size())); }
    if (x.body instanceof byte[]) { byte[] b = (byte[]) x.body; return (long) (b[index(i, b.length)] & 255); }
    String c = chars(x);
    if (c != null) return c.charAt(index(i, c.length()));
    throw new Fail(E_INDEX, printString(null, s) + " is not indexable");
  }
  static final Object NOTFOUND = new Object();

  static Object atPut(Proc p, Object s, Object i, Object v) {
    if (!(s instanceof Obj)) throw new Fail(E_INDEX, printString(null, s) + " is not indexable");
    Obj x = o(s);
    mutable(x);
    if (x.body instanceof LinkedHashMap) { dictPut(x, i, v); return v; }
    if (x.body instanceof ArrayList) {
      List<Object> l = lst(x);
      if (Long.valueOf(l.size() + 1).equals(i) && x.cls.kind() == Cls.LIST) l.add(v); else l.set(index(i, l.size()), v);
      return v;
    }
    if (x.body instanceof byte[]) { byte[] b = (byte[]) x.body; b[index(i, b.length)] = (byte) lng(v); return v; }
    if (x.body instanceof StringBuilder) {
      StringBuilder b = (StringBuilder) x.body;
      if (!(v instanceof Character)) throw new Fail(E_ARGCLASS, "a String holds only Characters");
      if (Long.valueOf(b.length() + 1).equals(i)) b.append((char) (Character) v); else b.setCharAt(index(i, b.length()), (Character) v);
      return v;
    }
    throw new Fail(E_INDEX, printString(null, s) + " is not indexable");
  }

  static int size(Object s) {
    if (!(s instanceof Obj)) return 0;
    Object b = o(s).body;
    if (b instanceof LinkedHashMap) return map(s).size();
    if (b instanceof ArrayList) return ((ArrayList<?>) b).size();
    if (b instanceof byte[]) return ((byte[]) b).length;
    if (b instanceof StringBuilder || b instanceof String) return chars(s).length();
    return 0;
  }

  static Obj copy(Object s) {
    Obj x = o(s), r = new Obj(x.cls);
    r.iv = x.iv.clone();
    r.body = x.body instanceof String ? x.body.toString() : Sess.copyBody(x.body);
    if (x.body instanceof ExInfo) r.body = new ExInfo();
    return r;
  }

  static Obj interval(Object from, Object to, Object by) {
    Obj r = new Obj(cls("Interval"), new ArrayList<>());
    r.iv[0] = from; r.iv[1] = to; r.iv[2] = by;
    if (Num.compare(by, 0L) == 0) throw new Fail(E_ARGCLASS, "step must not be zero");
    boolean up = Num.compare(by, 0L) > 0;
    for (Object i = from; up ? Num.compare(i, to) <= 0 : Num.compare(i, to) >= 0; i = Num.arith(null, "+", i, by)) {
      lst(r).add(i);
      if (lst(r).size() > 10_000_000) throw new Fail(E_INDEX, "interval too large");
    }
    return r;
  }

  static Object perform(Proc p, Object s, Object sel, List<Object> args) {
    String n = txt(sel);
    int arity = n.endsWith(":") ? n.replaceAll("[^:]", "").length() : Character.isLetter(n.charAt(0)) ? 0 : 1;
    if (arity != args.size()) return error(p, E_ARGCOUNT, "wrong number of arguments for #" + n, s);
    return send(p, s, n, args.toArray());
  }

  static void install() {
    // ------------------------------------------------------------ Object
    category("comparing");
    prim("Object", "==", (p, s, a) -> bool(ident(s, a[0])));
    prim("Object", "~~", (p, s, a) -> bool(!ident(s, a[0])));
    prim("Object", "=", (p, s, a) -> bool(eq(s, a[0])));
    prim("Object", "hash", (p, s, a) -> (long) hash(s));
    prim("Object", "identityHash", (p, s, a) -> s instanceof Obj ? (long) (o(s).oop >> 3) : (long) hash(s));
    prim("Object", "isEquivalent:", (p, s, a) -> bool(eq(s, a[0])));
    category("class membership");
    prim("Object", "class", (p, s, a) -> classOf(s));
    prim("Object", "species", (p, s, a) -> classOf(s));
    prim("Object", "isKindOf:", (p, s, a) -> bool(a[0] instanceof Cls && classOf(s).inheritsFrom((Cls) a[0])));
    prim("Object", "isMemberOf:", (p, s, a) -> bool(classOf(s) == a[0]));
    prim("Object", "respondsTo:", (p, s, a) -> bool(classOf(s).lookup(txt(a[0])) != null));
    category("printing");
    prim("Object", "printString", (p, s, a) -> str(printString(p, s)));
    prim("Object", "displayString", (p, s, a) -> str(displayString(p, s)));
    category("copying");
    prim("Object", "shallowCopy", (p, s, a) -> s instanceof Obj && !(s instanceof Cls) && o(s).cls.kind() != Cls.SYM ? copy(s) : s);
    prim("Object", "deepCopy", (p, s, a) -> {
      if (!(s instanceof Obj) || s instanceof Cls || o(s).cls.kind() == Cls.SYM) return s;
      Obj r = copy(s);
      for (int k = 0; k < r.iv.length; k++) r.iv[k] = send(p, r.iv[k], "copy");
      if (r.body instanceof ArrayList) lst(r).replaceAll(e -> send(p, e, "copy"));
      if (r.body instanceof LinkedHashMap) map(r).replaceAll((k, v) -> send(p, v, "copy"));
      return r;
    });
    category("accessing");
    prim("Object", "at:", (p, s, a) -> at(p, s, a[0]));
    prim("Object", "basicAt:", (p, s, a) -> at(p, s, a[0]));
    prim("Object", "at:put:", (p, s, a) -> atPut(p, s, a[0], a[1]));
    prim("Object", "basicAt:put:", (p, s, a) -> atPut(p, s, a[0], a[1]));
    prim("Object", "size", (p, s, a) -> (long) size(s));
    prim("Object", "basicSize", (p, s, a) -> (long) size(s));
    prim("Object", "size:", (p, s, a) -> {
      Obj x = o(s);
      mutable(x);
      int n = (int) lng(a[0]);
      if (x.body instanceof ArrayList) { List<Object> l = lst(x); while (l.size() > n) l.remove(l.size() - 1); while (l.size() < n) l.add(null); }
      else if (x.body instanceof StringBuilder) ((StringBuilder) x.body).setLength(n);
      else if (x.body instanceof byte[]) x.body = Arrays.copyOf((byte[]) x.body, n);
      return s;
    });
    prim("Object", "instVarAt:", (p, s, a) -> o(s).iv[index(a[0], o(s).iv.length)]);
    prim("Object", "instVarAt:put:", (p, s, a) -> { mutable(o(s)); return o(s).iv[index(a[0], o(s).iv.length)] = a[1]; });
    prim("Object", "instVarNamed:", (p, s, a) -> o(s).iv[index((long) o(s).cls.allInstVarNames().indexOf(txt(a[0])) + 1, o(s).iv.length)]);
    category("message handling");
    prim("Object", "perform:", (p, s, a) -> perform(p, s, a[0], List.of()));
    prim("Object", "perform:with:", (p, s, a) -> perform(p, s, a[0], Arrays.asList(a[1])));
    prim("Object", "perform:with:with:", (p, s, a) -> perform(p, s, a[0], Arrays.asList(a[1], a[2])));
    prim("Object", "perform:with:with:with:", (p, s, a) -> perform(p, s, a[0], Arrays.asList(a[1], a[2], a[3])));
    prim("Object", "perform:withArguments:", (p, s, a) -> perform(p, s, a[0], elems(a[1])));
    category("error handling");
    prim("Object", "error:", (p, s, a) -> error(p, E_USER, displayString(p, a[0]), s));
    prim("Object", "halt", (p, s, a) -> { error(p, E_HALT, "halt", s); return s; });
    prim("Object", "doesNotUnderstand:", (p, s, a) -> error(p, E_MNU, article(classOf(s).name()) + " does not understand " + printString(null, a[0]), s, a[0]));
    category("storage");
    prim("Object", "immediateInvariant", (p, s, a) -> { if (s instanceof Obj) invariant.put(o(s), true); return s; });
    prim("Object", "isInvariant", (p, s, a) -> bool(!(s instanceof Obj) || o(s).cls.kind() == Cls.SYM || invariant.containsKey(o(s))));
    prim("Object", "canBeWritten", (p, s, a) -> bool(s instanceof Obj && o(s).cls.kind() != Cls.SYM && !invariant.containsKey(o(s))));
    prim("Object", "isCommitted", (p, s, a) -> { synchronized (Sess.class) { return bool(!(s instanceof Obj) || Sess.lastCommit.containsKey(o(s)) || perm.containsKey(o(s).oop)); } });
    prim("Object", "isWritten", (p, s, a) -> { synchronized (Sess.class) { return bool(s instanceof Obj && p.sess.undo.containsKey(o(s))); } });
    prim("Object", "isConnected", (p, s, a) -> bool(true));
    prim("Object", "page", (p, s, a) -> s instanceof Obj ? o(s).oop >> 9 : null);
    prim("Object", "pageCreationTime", (p, s, a) -> s instanceof Obj ? new Obj(cls("DateTime"), o(s).created) : null);
    prim("Object", "segment", (p, s, a) -> null);
    // changeToSegment:, assignToSegment:, moveToDisk and the clustering messages below ignore
    // their arguments and do no storage work in this stub, answering the receiver or a fixed
    // value, whereas the object server reassigns the object's segment or places it on disk pages.
    prim("Object", "changeToSegment:", (p, s, a) -> s);
    prim("Object", "assignToSegment:", (p, s, a) -> s);
    prim("Object", "moveToDisk", (p, s, a) -> s);
    prim("Object", "cluster", (p, s, a) -> bool(false));
    prim("Object", "clusterDepthFirst", (p, s, a) -> bool(false));
    prim("Object", "clusterBucket", (p, s, a) -> 1L);
    prim("Object", "nilFields", (p, s, a) -> { mutable(o(s)); Arrays.fill(o(s).iv, null); return s; });

    // ------------------------------------------------------------ Behavior
    category("instance creation");
    prim("Behavior", "basicNew", (p, s, a) -> newInstance((Cls) s, 0));
    prim("Behavior", "new", (p, s, a) -> newInstance((Cls) s, 0));
    prim("Behavior", "basicNew:", (p, s, a) -> newInstance((Cls) s, (int) lng(a[0])));
    prim("Behavior", "new:", (p, s, a) -> {
      Cls c = (Cls) s;
      boolean fixed = c.inheritsFrom(cls("Array")) || c.kind() == Cls.STR || c.kind() == Cls.BYTES;
      return newInstance(c, fixed ? (int) lng(a[0]) : 0);
    });
    prim("Behavior", "withAll:", (p, s, a) -> withAll(p, (Cls) s, elems(a[0])));
    category("accessing");
    prim("Behavior", "name", (p, s, a) -> ((Cls) s).isMeta ? str(((Cls) s).name()) : sym(((Cls) s).name));
    prim("Behavior", "superclass", (p, s, a) -> ((Cls) s).superclass);
    prim("Behavior", "subclasses", (p, s, a) -> array(new ArrayList<>(((Cls) s).subclasses)));
    prim("Behavior", "allSubclasses", (p, s, a) -> { List<Cls> l = new ArrayList<>(); ((Cls) s).allSubclassesInto(l); return array(new ArrayList<>(l)); });
    prim("Behavior", "instVarNames", (p, s, a) -> { List<Object> l = new ArrayList<>(); for (String n : ((Cls) s).instVarNames) l.add(sym(n)); return array(l); });
    prim("Behavior", "allInstVarNames", (p, s, a) -> { List<Object> l = new ArrayList<>(); for (String n : ((Cls) s).allInstVarNames()) l.add(sym(n)); return array(l); });
    prim("Behavior", "selectors", (p, s, a) -> { List<Object> l = new ArrayList<>(); for (String n : ((Cls) s).methods.keySet()) l.add(sym(n)); return array(l); });
    prim("Behavior", "includesSelector:", (p, s, a) -> bool(((Cls) s).methods.containsKey(txt(a[0]))));
    prim("Behavior", "canUnderstand:", (p, s, a) -> bool(((Cls) s).lookup(txt(a[0])) != null));
    prim("Behavior", "compiledMethodAt:", (p, s, a) -> {
      Meth m = ((Cls) s).methods.get(txt(a[0]));
      return m != null ? m : error(p, E_NOTFOUND, "no method #" + txt(a[0]) + " in " + s, a[0]);
    });
    prim("Behavior", "sourceCodeAt:", (p, s, a) -> { Meth m = ((Cls) s).methods.get(txt(a[0])); return m == null ? null : str(m.source); });
    prim("Behavior", "inheritsFrom:", (p, s, a) -> bool(a[0] != s && a[0] instanceof Cls && ((Cls) s).inheritsFrom((Cls) a[0])));
    prim("Behavior", "isMeta", (p, s, a) -> bool(((Cls) s).isMeta));
    prim("Behavior", "thisClass", (p, s, a) -> ((Cls) s).isMeta ? ((Cls) s).thisClass : s);
    prim("Behavior", "category", (p, s, a) -> str(((Cls) s).category));
    prim("Behavior", "category:", (p, s, a) -> { ((Cls) s).category = txt(a[0]); return s; });
    prim("Behavior", "comment", (p, s, a) -> str(((Cls) s).comment));
    prim("Behavior", "comment:", (p, s, a) -> { ((Cls) s).comment = txt(a[0]); return s; });
    prim("Behavior", "classHistory", (p, s, a) -> ((Cls) s).history);
    prim("Behavior", "definition", (p, s, a) -> str(Classes.definition((Cls) s)));
    category("compiling");
    prim("Behavior", "compile:category:", "compiles a method from its source into a category", (p, s, a) -> Classes.compile(p, (Cls) s, txt(a[0]), displayString(p, a[1])));
    prim("Behavior", "compile:", (p, s, a) -> Classes.compile(p, (Cls) s, txt(a[0]), "as yet unclassified"));
    prim("Behavior", "removeSelector:", (p, s, a) -> ((Cls) s).methods.remove(txt(a[0])));
    category("subclass creation");
    prim("Behavior", "subclass:instVarNames:classVars:classInstVars:poolDictionaries:inDictionary:options:",
        "defines a subclass (or a new version of it) in a dictionary", (p, s, a) -> Classes.subclass(p, (Cls) s, a));

    // ------------------------------------------------------------ numbers
    category("arithmetic");
    for (String op : new String[]{"+", "-", "*", "/", "//", "\\\\", "rem:", "quo:", "gcd:"}) prim("Number", op, (p, s, a) -> Num.arith(p, op, s, a[0]));
    category("comparing");
    prim("Number", "<", (p, s, a) -> bool(Num.compare(s, Num.check(p, a[0])) < 0));
    prim("Number", ">", (p, s, a) -> bool(Num.compare(s, Num.check(p, a[0])) > 0));
    prim("Number", "<=", (p, s, a) -> bool(Num.compare(s, Num.check(p, a[0])) <= 0));
    prim("Number", ">=", (p, s, a) -> bool(Num.compare(s, Num.check(p, a[0])) >= 0));
    prim("Number", "=", (p, s, a) -> bool(a[0] instanceof Number && Num.compare(s, a[0]) == 0));
    category("converting");
    prim("Number", "asFloat", (p, s, a) -> Num.dbl(s));
    prim("Number", "truncated", (p, s, a) -> Num.isInt(s) ? s : Num.toInt(Num.dbl(s)));
    // floor(x + 0.5) moves halves upward, so 2.5 rounds to 3 but -2.5 rounds to -2 here, while
    // Smalltalk's rounded takes halves away from zero and gives -3.
    prim("Number", "rounded", (p, s, a) -> Num.isInt(s) ? s : Num.toInt(Math.floor(Num.dbl(s) + 0.5)));
    prim("Number", "floor", (p, s, a) -> Num.isInt(s) ? s : Num.toInt(Math.floor(Num.dbl(s))));
    prim("Number", "ceiling", (p, s, a) -> Num.isInt(s) ? s : Num.toInt(Math.ceil(Num.dbl(s))));
    prim("Number", "asCharacter", (p, s, a) -> (char) lng(s));
    prim("Number", "printString:", (p, s, a) -> str(Num.big(s).toString((int) lng(a[0])).toUpperCase()));
    prim("Number", "to:", (p, s, a) -> interval(s, a[0], 1L));
    prim("Number", "to:by:", (p, s, a) -> interval(s, a[0], a[1]));
    category("bit operations");
    prim("Number", "bitAnd:", (p, s, a) -> norm(Num.big(s).and(Num.big(a[0]))));
    prim("Number", "bitOr:", (p, s, a) -> norm(Num.big(s).or(Num.big(a[0]))));
    prim("Number", "bitShift:", (p, s, a) -> norm(lng(a[0]) >= 0 ? Num.big(s).shiftLeft((int) lng(a[0])) : Num.big(s).shiftRight((int) -lng(a[0]))));
    category("control");
    prim("Number", "to:do:", (p, s, a) -> {
      for (Object i = s; Num.compare(i, Num.check(p, a[0])) <= 0; i = Num.arith(p, "+", i, 1L)) value(p, a[1], i);
      return s;
    });
    prim("Number", "to:by:do:", (p, s, a) -> {
      boolean up = Num.compare(a[1], 0L) > 0;
      for (Object i = s; up ? Num.compare(i, a[0]) <= 0 : Num.compare(i, a[0]) >= 0; i = Num.arith(p, "+", i, a[1])) value(p, a[2], i);
      return s;
    });
    prim("Number", "timesRepeat:", (p, s, a) -> { for (long i = lng(s); i > 0; i--) value(p, a[0]); return s; });

    // ------------------------------------------------------------ Character
    category("accessing");
    prim("Character", "value", (p, s, a) -> (long) (char) (Character) s);
    prim("Character", "asInteger", (p, s, a) -> (long) (char) (Character) s);
    prim("Character class", "value:", (p, s, a) -> (char) lng(a[0]));
    category("testing");
    prim("Character", "isLetter", (p, s, a) -> bool(Character.isLetter((Character) s)));
    prim("Character", "isDigit", (p, s, a) -> bool(Character.isDigit((Character) s)));
    prim("Character", "isSeparator", (p, s, a) -> bool(Character.isWhitespace((Character) s)));
    prim("Character", "isUppercase", (p, s, a) -> bool(Character.isUpperCase((Character) s)));
    prim("Character", "isLowercase", (p, s, a) -> bool(Character.isLowerCase((Character) s)));
    category("converting");
    prim("Character", "asUppercase", (p, s, a) -> Character.toUpperCase((Character) s));
    prim("Character", "asLowercase", (p, s, a) -> Character.toLowerCase((Character) s));
    prim("Character", "asString", (p, s, a) -> str(s.toString()));
    prim("Character", "asSymbol", (p, s, a) -> sym(s.toString()));
    prim("Character", "<", (p, s, a) -> bool((Character) s < (Character) a[0]));
    prim("Character", ">", (p, s, a) -> bool((Character) s > (Character) a[0]));

    // ------------------------------------------------------------ strings
    category("comparing");
    prim("CharacterCollection", "<", (p, s, a) -> bool(txt(s).compareTo(txt(a[0])) < 0));
    prim("CharacterCollection", ">", (p, s, a) -> bool(txt(s).compareTo(txt(a[0])) > 0));
    prim("CharacterCollection", "<=", (p, s, a) -> bool(txt(s).compareTo(txt(a[0])) <= 0));
    prim("CharacterCollection", ">=", (p, s, a) -> bool(txt(s).compareTo(txt(a[0])) >= 0));
    prim("CharacterCollection", "equalsNoCase:", (p, s, a) -> bool(chars(a[0]) != null && txt(s).equalsIgnoreCase(txt(a[0]))));
    category("converting");
    prim("CharacterCollection", "asSymbol", (p, s, a) -> sym(txt(s)));
    prim("CharacterCollection", "asString", (p, s, a) -> o(s).cls == cls("String") ? s : str(txt(s)));
    prim("CharacterCollection", "asUppercase", (p, s, a) -> str(txt(s).toUpperCase()));
    prim("CharacterCollection", "asLowercase", (p, s, a) -> str(txt(s).toLowerCase()));
    prim("CharacterCollection", "asNumber", (p, s, a) -> {
      try { Object v = new Compiler(txt(s).trim(), null, null).literalNumber(); return v; } catch (RuntimeException e) { return null; }
    });
    prim("CharacterCollection", "asInteger", (p, s, a) -> { try { return norm(new BigInteger(txt(s).trim())); } catch (NumberFormatException e) { return null; } });
    prim("CharacterCollection", "trimSeparators", (p, s, a) -> str(txt(s).trim()));
    prim("CharacterCollection", "substrings", (p, s, a) -> {
      List<Object> l = new ArrayList<>();
      for (String w : txt(s).trim().split("\\s+")) if (!w.isEmpty()) l.add(str(w));
      return array(l);
    });
    category("accessing");
    prim("CharacterCollection", ",", (p, s, a) -> str(txt(s) + (a[0] instanceof Character ? a[0].toString() : txt(a[0]))));
    prim("CharacterCollection", "indexOf:", (p, s, a) -> a[0] instanceof Character ? (long) txt(s).indexOf((Character) a[0]) + 1 : 0L);
    prim("CharacterCollection", "reverse", (p, s, a) -> str(new StringBuilder(txt(s)).reverse().toString()));
    prim("CharacterCollection", "reversed", (p, s, a) -> str(new StringBuilder(txt(s)).reverse().toString()));
    prim("Symbol", "numArgs", (p, s, a) -> { String n = txt(s); return (long) (n.endsWith(":") ? n.replaceAll("[^:]", "").length() : Character.isLetter(n.charAt(0)) ? 0 : 1); });
    category("evaluating");
    prim("CharacterCollection", "evaluate", (p, s, a) -> runDoit(p, Classes.parse(p, txt(s), null, p.sess.symbolList()), null));
    prim("CharacterCollection", "evaluateInContext:symbolList:", "evaluates the receiver as Smalltalk code with anObject as self",
        (p, s, a) -> runDoit(p, Classes.parse(p, txt(s), a[0] instanceof Cls ? null : classOf(a[0]),
            a[1] == null ? p.sess.symbolList() : elems(a[1]).stream().map(x -> (Obj) x).collect(java.util.stream.Collectors.toList())), a[0]));

    // ------------------------------------------------------------ collections
    category("enumerating");
    prim("Collection", "do:", (p, s, a) -> { for (Object e : elems(s)) value(p, a[0], e); return s; });
    prim("Collection", "collect:", (p, s, a) -> {
      List<Object> r = new ArrayList<>();
      for (Object e : elems(s)) r.add(value(p, a[0], e));
      Obj x = o(s);
      if (x.cls.kind() == Cls.STR || x.cls.kind() == Cls.SYM) return r.stream().allMatch(e -> e instanceof Character) ? str(r.stream().map(Object::toString).reduce("", String::concat)) : array(r);
      if (x.cls.kind() == Cls.LIST) return x.cls.inheritsFrom(cls("OrderedCollection")) && !x.cls.inheritsFrom(cls("SortedCollection")) ? withAll(p, x.cls, r) : array(r);
      if (x.cls.kind() == Cls.DICT || x.cls.kind() == Cls.BYTES) return collection("Bag", r);
      return withAll(p, x.cls, r);
    });
    prim("Collection", "select:", (p, s, a) -> filter(p, o(s), a[0], true));
    prim("Collection", "reject:", (p, s, a) -> filter(p, o(s), a[0], false));
    prim("Collection", "detect:ifNone:", (p, s, a) -> {
      for (Object e : elems(s)) if (truth(p, value(p, a[0], e))) return e;
      return value(p, a[1]);
    });
    prim("Collection", "detect:", (p, s, a) -> {
      for (Object e : elems(s)) if (truth(p, value(p, a[0], e))) return e;
      return error(p, E_NOTFOUND, "no element satisfies the block", s);
    });
    prim("Collection", "inject:into:", (p, s, a) -> { Object acc = a[0]; for (Object e : elems(s)) acc = value(p, a[1], acc, e); return acc; });
    category("adding");
    prim("Collection", "add:", (p, s, a) -> add(p, o(s), a[0]));
    prim("Collection", "addAll:", (p, s, a) -> { for (Object e : elems(a[0])) add(p, o(s), e); return a[0]; });
    category("removing");
    prim("Collection", "remove:ifAbsent:", (p, s, a) -> remove(p, o(s), a[0], a[1], false));
    prim("Collection", "remove:", (p, s, a) -> remove(p, o(s), a[0], null, false));
    prim("Collection", "removeIdentical:", (p, s, a) -> remove(p, o(s), a[0], null, true));
    prim("Collection", "removeAll:", (p, s, a) -> { for (Object e : elems(a[0])) remove(p, o(s), e, null, false); return a[0]; });
    prim("Collection", "removeAllIdentical:", (p, s, a) -> { for (Object e : elems(a[0])) remove(p, o(s), e, null, true); return a[0]; });
    category("testing");
    prim("Collection", "includes:", (p, s, a) -> bool(indexOf(o(s), a[0]) >= 0));
    prim("Collection", "includesIdentical:", (p, s, a) -> bool(elems(s).stream().anyMatch(e -> ident(e, a[0]))));
    prim("Collection", "occurrencesOf:", (p, s, a) -> elems(s).stream().filter(e -> eq(e, a[0])).count());
    prim("Collection", "identicalOccurrencesOf:", (p, s, a) -> elems(s).stream().filter(e -> ident(e, a[0])).count());
    category("converting");
    for (String c : new String[]{"Array", "Bag", "ByteArray", "IdentityBag", "IdentitySet", "OrderedCollection", "Set", "SortedCollection"})
      prim("Collection", "as" + c, (p, s, a) -> withAll(p, cls(c), elems(s)));
    prim("Collection", "asSortedCollection:", (p, s, a) -> { Obj r = newInstance(cls("SortedCollection"), 0); r.iv[0] = a[0]; for (Object e : elems(s)) add(p, r, e); return r; });
    prim("Collection", "asSortedOrderedCollection", (p, s, a) -> { List<Object> l = elems(s); sort(p, l, null); return withAll(p, cls("OrderedCollection"), l); });
    prim("Collection", "sortAscending", (p, s, a) -> { List<Object> l = elems(s); sort(p, l, null); return array(l); });
    prim("Collection", "sortDescending", (p, s, a) -> { List<Object> l = elems(s); sort(p, l, null); Collections.reverse(l); return array(l); });
    prim("Collection", "sortAscending:", "sorts by the value of a path (a unary selector or instance variable name)", (p, s, a) -> sortPath(p, s, txt(a[0]), false));
    prim("Collection", "sortDescending:", (p, s, a) -> sortPath(p, s, txt(a[0]), true));
    prim("Collection", "sortWith:", (p, s, a) -> sortPath(p, s, txt(a[0]), false));
    category("sorting");
    prim("SequenceableCollection", "sort", (p, s, a) -> { mutable(o(s)); sort(p, lst(s), null); return s; });
    prim("SequenceableCollection", "sort:", (p, s, a) -> { mutable(o(s)); sort(p, lst(s), a[0]); return s; });
    category("accessing");
    prim("SequenceableCollection", "copyFrom:to:", (p, s, a) -> {
      int from = (int) lng(a[0]), to = (int) lng(a[1]), n = size(s);
      if (to < from) return newLike(o(s), 0);
      index(a[0], n); index(a[1], n);
      if (chars(s) != null) return str(chars(s).substring(from - 1, to));
      return withAll(p, newLike(o(s), 0).cls, elems(s).subList(from - 1, to));
    });
    prim("SequenceableCollection", ",", (p, s, a) -> { List<Object> l = elems(s); l.addAll(elems(a[0])); return withAll(p, newLike(o(s), 0).cls, l); });
    prim("SequenceableCollection", "indexOf:", (p, s, a) -> (long) indexOf(o(s), a[0]) + 1);
    prim("SequenceableCollection", "reverse", (p, s, a) -> { List<Object> l = elems(s); Collections.reverse(l); return withAll(p, newLike(o(s), 0).cls, l); });
    prim("SequenceableCollection", "reversed", (p, s, a) -> { List<Object> l = elems(s); Collections.reverse(l); return withAll(p, newLike(o(s), 0).cls, l); });
    prim("SequenceableCollection", "addFirst:", (p, s, a) -> { mutable(o(s)); lst(s).add(0, a[0]); return a[0]; });
    prim("SequenceableCollection", "addLast:", (p, s, a) -> { mutable(o(s)); lst(s).add(a[0]); return a[0]; });
    prim("SequenceableCollection", "removeFirst", (p, s, a) -> { mutable(o(s)); return lst(s).isEmpty() ? error(p, E_NOTFOUND, "the collection is empty", s) : lst(s).remove(0); });
    prim("SequenceableCollection", "removeLast", (p, s, a) -> { mutable(o(s)); return lst(s).isEmpty() ? error(p, E_NOTFOUND, "the collection is empty", s) : lst(s).remove(lst(s).size() - 1); });
    prim("SequenceableCollection", "removeIndex:", (p, s, a) -> { mutable(o(s)); return lst(s).remove(index(a[0], lst(s).size())); });
    prim("SortedCollection", "sortBlock", (p, s, a) -> o(s).iv[0]);

    // ------------------------------------------------------------ dictionaries
    category("accessing");
    prim("Dictionary", "at:ifAbsent:", (p, s, a) -> { Object v = dictAt(o(s), a[0], NOTFOUND); return v == NOTFOUND ? value(p, a[1]) : v; });
    prim("Dictionary", "removeKey:ifAbsent:", (p, s, a) -> {
      mutable(o(s));
      K k = new K(a[0]);
      synchronized (s) { if (map(s).containsKey(k)) return map(s).remove(k); }
      return value(p, a[1]);
    });
    prim("Dictionary", "includesKey:", (p, s, a) -> bool(dictIncludesKey(o(s), a[0])));
    prim("Dictionary", "keys", (p, s, a) -> { List<Object> l = new ArrayList<>(); for (K k : new ArrayList<>(map(s).keySet())) l.add(k.key); return collection("Set", l); });
    prim("Dictionary", "values", (p, s, a) -> array(elems(s)));
    prim("Dictionary", "associations", (p, s, a) -> array(assocs(s)));
    prim("Dictionary", "keysAndValuesDo:", (p, s, a) -> { for (Object as : assocs(s)) value(p, a[0], o(as).iv[0], o(as).iv[1]); return s; });
    prim("Dictionary", "keyAtValue:ifAbsent:", (p, s, a) -> { for (Object as : assocs(s)) if (eq(o(as).iv[1], a[0])) return o(as).iv[0]; return value(p, a[1]); });

    // ------------------------------------------------------------ blocks
    category("evaluating");
    prim("ExecBlock", "value", (p, s, a) -> ((Blk) s).value(p));
    prim("ExecBlock", "value:", (p, s, a) -> ((Blk) s).value(p, a[0]));
    prim("ExecBlock", "value:value:", (p, s, a) -> ((Blk) s).value(p, a[0], a[1]));
    prim("ExecBlock", "value:value:value:", (p, s, a) -> ((Blk) s).value(p, a[0], a[1], a[2]));
    prim("ExecBlock", "value:value:value:value:", (p, s, a) -> ((Blk) s).value(p, a[0], a[1], a[2], a[3]));
    prim("ExecBlock", "valueWithArguments:", (p, s, a) -> ((Blk) s).value(p, elems(a[0]).toArray()));
    prim("ExecBlock", "numArgs", (p, s, a) -> (long) ((Blk) s).numArgs());
    category("control");
    prim("ExecBlock", "whileTrue:", (p, s, a) -> { while (truth(p, ((Blk) s).value(p))) value(p, a[0]); return null; });
    prim("ExecBlock", "whileFalse:", (p, s, a) -> { while (!truth(p, ((Blk) s).value(p))) value(p, a[0]); return null; });
    prim("ExecBlock", "whileTrue", (p, s, a) -> { while (truth(p, ((Blk) s).value(p))) ; return null; });
    prim("ExecBlock", "whileFalse", (p, s, a) -> { while (!truth(p, ((Blk) s).value(p))) ; return null; });
    prim("ExecBlock", "repeat", (p, s, a) -> { while (true) ((Blk) s).value(p); });
    category("exception handling");
    prim("ExecBlock", "on:do:", (p, s, a) -> p.onDo((Blk) s, a[0], (Blk) a[1]));
    prim("ExecBlock", "ensure:", (p, s, a) -> {
      Object r;
      try { r = ((Blk) s).value(p); } finally { value(p, a[0]); }
      return r;
    });

    // ------------------------------------------------------------ exceptions
    category("signaling");
    prim("Exception", "signal", (p, s, a) -> p.signal(o(s), Integer.MAX_VALUE));
    prim("Exception", "signal:", (p, s, a) -> { exInfo(o(s)).text = displayString(p, a[0]); return p.signal(o(s), Integer.MAX_VALUE); });
    prim("Exception", "pass", (p, s, a) -> p.signal(o(s), exInfo(o(s)).index));
    prim("Exception", "outer", (p, s, a) -> p.signal(o(s), exInfo(o(s)).index));
    category("handling");
    prim("Exception", "return:", (p, s, a) -> { throw new Proc.Unwind(handler(o(s)), a[0]); });
    prim("Exception", "resume:", (p, s, a) -> { throw new Proc.Resume(o(s), a[0]); });
    category("accessing");
    prim("Exception", "messageText", (p, s, a) -> { ExInfo i = exInfo(o(s)); return i.text == null ? null : str(i.text); });
    prim("Exception", "messageText:", (p, s, a) -> { exInfo(o(s)).text = displayString(p, a[0]); return s; });
    prim("Exception", "number", (p, s, a) -> (long) exInfo(o(s)).number);
    prim("Exception", "number:", (p, s, a) -> { exInfo(o(s)).number = (int) lng(a[0]); return s; });
    prim("Exception", "args", (p, s, a) -> exInfo(o(s)).args);
    prim("Exception class", ",", (p, s, a) -> new Obj(cls("ExceptionSet"), new ArrayList<>(List.of(s, a[0]))));
    prim("ExceptionSet", ",", (p, s, a) -> { List<Object> l = elems(s); l.add(a[0]); return new Obj(cls("ExceptionSet"), l); });
    prim("Exception class", "category:number:do:", "installs a session-wide handler for an error number",
        (p, s, a) -> { p.sess.numberHandlers.put((int) lng(a[1]), (Blk) a[2]); return a[2]; });

    // ------------------------------------------------------------ DateTime
    category("instance creation");
    prim("DateTime class", "now", (p, s, a) -> newInstance(cls("DateTime"), 0));
    category("accessing");
    for (String f : new String[]{"year", "month", "dayOfMonth", "dayOfYear", "hour", "minute", "second"})
      prim("DateTime", f, (p, s, a) -> {
        java.time.ZonedDateTime t = java.time.Instant.ofEpochMilli((Long) o(s).body).atZone(java.time.ZoneOffset.UTC);
        switch (f) {
          case "year": return (long) t.getYear();
          case "month": return (long) t.getMonthValue();
          case "dayOfMonth": return (long) t.getDayOfMonth();
          case "dayOfYear": return (long) t.getDayOfYear();
          case "hour": return (long) t.getHour();
          case "minute": return (long) t.getMinute();
          default: return (long) t.getSecond();
        }
      });
    prim("DateTime", "asSeconds", (p, s, a) -> (Long) o(s).body / 1000);
    prim("DateTime", "asMilliseconds", (p, s, a) -> o(s).body);
    prim("DateTime", "<", (p, s, a) -> bool((Long) o(s).body < (Long) o(a[0]).body));

    // ------------------------------------------------------------ methods, processes
    category("accessing");
    prim("GsNMethod", "selector", (p, s, a) -> sym(((Meth) s).selector));
    prim("GsNMethod", "sourceString", (p, s, a) -> str(((Meth) s).source));
    prim("GsNMethod", "inClass", (p, s, a) -> ((Meth) s).inClass);
    prim("GsNMethod", "category", (p, s, a) -> sym(((Meth) s).category));
    prim("GsProcess", "terminate", (p, s, a) -> { ((Proc) s).terminate(); return s; });
    prim("GsProcess", "resume", (p, s, a) -> { ((Proc) s).resume(null, null); return s; });

    System_.install();
  }

  static Proc.Handler handler(Obj ex) {
    Proc.Handler h = exInfo(ex).handler;
    if (h == null) throw new Fail(E_USER, "the exception has no active handler");
    return h;
  }

  static List<Object> assocs(Object d) {
    List<Object> l = new ArrayList<>();
    synchronized (d) {
      for (Map.Entry<K, Object> e : map(d).entrySet()) {
        Obj as = new Obj(cls("Association"));
        as.iv[0] = e.getKey().key; as.iv[1] = e.getValue();
        l.add(as);
      }
    }
    return l;
  }

  static Object filter(Proc p, Obj x, Object blk, boolean keep) {
    if (x.cls.kind() == Cls.DICT) {
      Obj r = newInstance(x.cls, 0);
      for (Object as : assocs(x)) if (truth(p, value(p, blk, o(as).iv[1])) == keep) dictPut(r, o(as).iv[0], o(as).iv[1]);
      return r;
    }
    List<Object> l = new ArrayList<>();
    for (Object e : elems(x)) if (truth(p, value(p, blk, e)) == keep) l.add(e);
    if (chars(x) != null) return str(l.stream().map(Object::toString).reduce("", String::concat));
    return withAll(p, newLike(x, 0).cls, l);
  }

  static Object sortPath(Proc p, Object s, String path, boolean desc) {
    List<Object> l = elems(s);
    if (!path.isEmpty()) {
      Map<Object, Object> keys = new IdentityHashMap<>();
      for (Object e : l) keys.put(e, e instanceof Obj && o(e).cls.allInstVarNames().contains(path)
          ? o(e).iv[o(e).cls.allInstVarNames().indexOf(path)] : send(p, e, path));
      l.sort((x, y) -> truth(p, send(p, keys.get(x), "<=", keys.get(y))) ? (truth(p, send(p, keys.get(y), "<=", keys.get(x))) ? 0 : -1) : 1);
    } else sort(p, l, null);
    if (desc) Collections.reverse(l);
    return array(l);
  }
}
