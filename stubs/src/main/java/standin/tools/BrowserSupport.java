// Stand-in for the object server: the messages of the GbjToolsInterface class that the class
// browsers, the searches and the file-outs of com.obbenix.tools send (dictionaries, classes,
// protocols, methods, class definitions and versions, senders, implementors and references). They
// answer from the stand-in's own classes, dictionaries, method sources and class histories, in the
// flat layouts GbxToolsSupportImpl reads.
package standin.tools;

import static standin.Kernel.*;

import java.util.*;
import java.util.function.Predicate;

import standin.Classes;
import standin.Cls;
import standin.Compiler;
import standin.Meth;
import standin.Obj;
import standin.Proc;
import standin.Scan;
import standin.Sess;

public class BrowserSupport {
  /** Protocols added to a class that may hold no method yet. */
  static final Map<Cls, List<String>> protocols = Collections.synchronizedMap(new WeakHashMap<>());

  static void def(String sel, String comment, Meth.Prim fn) {
    prim("GbjToolsInterface", sel, comment, fn);
  }

  // ---------------------------------------------------------------- argument and answer helpers
  static Cls cl(Object o) {
    if (!(o instanceof Cls)) throw new Fail(E_ARGCLASS, "expected a class, got " + printString(null, o));
    return (Cls) o;
  }

  static Cls base(Object o) {
    Cls c = cl(o);
    return c.isMeta ? c.thisClass : c;
  }

  static String txt(Object o) {
    String s = chars(o);
    if (s == null) throw new Fail(E_ARGCLASS, "expected a String, got " + printString(null, o));
    return s;
  }

  static Obj dict(Object o) {
    if (!(o instanceof Obj) || !(((Obj) o).body instanceof LinkedHashMap)) throw new Fail(E_ARGCLASS, "expected a dictionary, got " + printString(null, o));
    return (Obj) o;
  }

  static Obj arr(Object... l) {
    return array(new ArrayList<>(Arrays.asList(l)));
  }

  static Obj strings(Collection<String> l) {
    List<Object> r = new ArrayList<>();
    for (String s : l) r.add(str(s));
    return array(r);
  }

  static Predicate<String> matcher(String pattern) {
    if (pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0) return pattern::equals;
    String re = pattern.replaceAll("[^*?]+", "\\\\Q$0\\\\E").replace("*", ".*").replace("?", ".");
    return s -> s.matches(re);
  }

  // ---------------------------------------------------------------- dictionaries and classes
  /** The name a dictionary has in the session's symbol list (the key that holds it). */
  static String dictName(Proc p, Obj d) {
    for (Obj sd : p.sess.symbolList())
      synchronized (sd) {
        for (Map.Entry<K, Object> e : map(sd).entrySet()) if (e.getValue() == d && chars(e.getKey().key) != null) return chars(e.getKey().key);
      }
    return printString(null, d);
  }

  /** The classes a dictionary holds, by name: name -> class. */
  static TreeMap<String, Cls> classesIn(Obj d) {
    TreeMap<String, Cls> r = new TreeMap<>();
    synchronized (d) {
      for (Map.Entry<K, Object> e : map(d).entrySet())
        if (e.getValue() instanceof Cls && !((Cls) e.getValue()).isMeta && chars(e.getKey().key) != null) r.put(chars(e.getKey().key), (Cls) e.getValue());
    }
    return r;
  }

  /** Every class of the session's dictionaries, each followed by its metaclass. */
  static List<Cls> allBehaviors(Proc p) {
    TreeMap<String, Cls> all = new TreeMap<>();
    for (Obj d : p.sess.symbolList()) for (Cls c : classesIn(d).values()) all.putIfAbsent(c.name, c);
    List<Cls> r = new ArrayList<>();
    for (Cls c : all.values()) { r.add(c); r.add(c.meta()); }
    return r;
  }

  static Obj dictionaryOf(Proc p, Cls c) {
    if (c.dict != null && p.sess.symbolList().contains(c.dict) && classesIn(c.dict).containsValue(c)) return c.dict;
    for (Obj d : p.sess.symbolList()) if (classesIn(d).containsValue(c)) return d;
    return null;
  }

  static Object classNamed(Proc p, String name) {
    for (Obj d : p.sess.symbolList()) {
      Object v = dictAt(d, sym(name), null);
      if (v != null) return v instanceof Cls ? v : null;
    }
    return null;
  }

  static List<Object> versions(Cls c) {
    List<Object> h = c.history == null ? null : listOf(c.history);
    return h == null ? List.of(c) : h;
  }

  /** class, name, version, size (the versions in its history), metaclass. */
  static List<Object> classRecord(Cls c, String name) {
    List<Object> h = versions(c);
    return new ArrayList<>(List.of(c, str(name), (long) (h.indexOf(c) + 1), (long) h.size(), c.meta()));
  }

  static void removeValue(Obj d, Object v) {
    Sess.touch(d);
    synchronized (d) { map(d).values().removeIf(x -> x == v); }
  }

  static ArrayList<Object> symbolListOf(Proc p) {
    Obj l = (Obj) p.sess.profile.iv[2];
    Sess.touch(l);
    @SuppressWarnings("unchecked") ArrayList<Object> body = (ArrayList<Object>) l.body;
    return body;
  }

  // ---------------------------------------------------------------- protocols and methods
  /** The class, then (level 1) its superclasses up to the root of its side, or (level 2) up to the root's subclass. */
  static List<Cls> chain(Cls c, int level) {
    List<Cls> l = new ArrayList<>(List.of(c));
    if (level < 0) return l;
    for (Cls k = c.superclass; k != null && (!c.isMeta || k.isMeta); k = k.superclass) l.add(k);
    if (level == 2 && l.size() > 1) l.remove(l.size() - 1);
    return l;
  }

  static TreeSet<String> protocolsOf(Cls c) {
    TreeSet<String> r = new TreeSet<>(protocols.getOrDefault(c, List.of()));
    for (Meth m : new ArrayList<>(c.methods.values())) r.add(m.category);
    return r;
  }

  static void keepProtocol(Meth m) {
    List<String> l = protocols.computeIfAbsent(m.inClass, k -> new ArrayList<>());
    if (!l.contains(m.category)) l.add(m.category);
  }

  static Meth method(Cls c, String sel) {
    Meth m = c.methods.get(sel);
    if (m == null) m = c.lookup(sel);
    if (m == null) throw new Fail(E_NOTFOUND, "no method #" + sel + " in " + c.name());
    return m;
  }

  /** L1: method, selector, its class, the class name, the list text, the protocol. */
  static void methodRecord(List<Object> into, Meth m, String display) {
    into.addAll(List.of(m, str(m.selector), m.inClass, str(m.inClass.name()), str(display), str(m.category)));
  }

  /** The methods of the session's classes that pass test, as L1 records (L2 with the offset it answers, when positions). */
  static Obj search(Proc p, boolean positions, java.util.function.ToIntFunction<Meth> test) {
    return searchIn(allBehaviors(p), positions, test);
  }

  static Obj searchIn(Collection<Cls> classes, boolean positions, java.util.function.ToIntFunction<Meth> test) {
    List<Object> r = new ArrayList<>();
    for (Cls c : classes) {
      for (Meth m : new TreeMap<>(c.methods).values()) {
        int pos = test.applyAsInt(m);
        if (pos == 0) continue;
        methodRecord(r, m, c.name() + ">>" + m.selector);
        if (positions) r.add((long) pos);
      }
    }
    return array(r);
  }

  /** 1-based offset of the first whole-word use of name in the source (after a # for a symbol), or -1. */
  static int wordAt(String src, String name) {
    java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(?<![A-Za-z0-9_])" + java.util.regex.Pattern.quote(name) + "(?![A-Za-z0-9_])").matcher(src);
    int start = src.indexOf('\n') < 0 ? 0 : src.indexOf('\n');
    return mt.find(start) ? mt.start() + 1 : mt.find(0) ? mt.start() + 1 : -1;
  }

  /** A class and all its subclasses, both sides. */
  static List<Cls> subtree(Cls c) {
    List<Cls> l = new ArrayList<>(List.of(c));
    c.allSubclassesInto(l);
    List<Cls> r = new ArrayList<>();
    for (Cls k : l) { r.add(k); r.add(k.meta()); }
    return r;
  }

  // ---------------------------------------------------------------- file-outs
  // Chunks ended by "!" (a "!" inside one doubled); methods follow "!Foo methodsFor: 'x'!" up to "! !".
  static String chunk(String code) {
    return code.trim().replace("!", "!!") + "!\n";
  }

  static String fileOutMethod(Meth m) {
    return "!" + m.inClass.name() + " methodsFor: " + printString(null, str(m.category)) + "!\n" + chunk(m.source) + "! !\n";
  }

  static String fileOutClass(Proc p, Cls c) {
    StringBuilder b = new StringBuilder(chunk(definition(p, c)));
    if (!c.comment.isEmpty()) b.append(chunk(c.name + " comment: " + printString(null, str(c.comment))));
    if (!c.category.isEmpty()) b.append(chunk(c.name + " category: " + printString(null, str(c.category))));
    for (Cls k : List.of(c.meta(), c))
      for (Meth m : new TreeMap<>(k.methods).values()) b.append("\n").append(fileOutMethod(m));
    return b.toString();
  }

  static String definition(Proc p, Cls c) {
    Obj d = dictionaryOf(p, c);
    String text = Classes.definition(c);
    return d == null ? text : text.replaceFirst("inDictionary: \\S+", "inDictionary: " + java.util.regex.Matcher.quoteReplacement(dictName(p, d)));
  }

  // ---------------------------------------------------------------- the messages
  public static void install() {
    category("browsing dictionaries");
    def("dictionaryInfo", "answers dictionary, name for each dictionary of the symbol list", (p, s, a) -> {
      List<Object> r = new ArrayList<>();
      for (Obj d : p.sess.symbolList()) { r.add(d); r.add(str(dictName(p, d))); }
      return array(r);
    });
    def("dictionaryNames", "answers the names of the dictionaries of the symbol list", (p, s, a) -> {
      List<String> r = new ArrayList<>();
      for (Obj d : p.sess.symbolList()) r.add(dictName(p, d));
      return strings(r);
    });
    def("classNamesForDictionary:", "answers the names of the classes in aDictionary, in the order of classInfoForDictionary:",
        (p, s, a) -> strings(classesIn(dict(a[0])).keySet()));
    def("classInfoForDictionary:", "answers class, name, version, size, metaclass for each class in aDictionary", (p, s, a) -> {
      List<Object> r = new ArrayList<>();
      for (Map.Entry<String, Cls> e : classesIn(dict(a[0])).entrySet()) r.addAll(classRecord(e.getValue(), e.getKey()));
      return array(r);
    });
    def("dictionaryInfoForClass:", "answers the name and the dictionary that holds aClass, or an empty Array", (p, s, a) -> {
      Obj d = dictionaryOf(p, base(a[0]));
      return d == null ? arr() : arr(str(dictName(p, d)), d);
    });
    def("sizeOf:", "answers the number of entries of aDictionary", (p, s, a) -> (long) map(dict(a[0])).size());
    def("isObject:aKindOf:", "answers whether anObject is a kind of aClass", (p, s, a) -> classOf(a[0]).inheritsFrom(cl(a[1])));
    def("doesCollection:include:", "answers whether aDictionary holds anObject", (p, s, a) -> { synchronized (dict(a[0])) { return map(a[0]).containsValue(a[1]); } });
    category("organizing dictionaries");
    def("addDict:at:", "adds a new SymbolDictionary to the symbol list after the first index entries (size + 1 appends)", (p, s, a) -> {
      Obj d = new Obj(cls("SymbolDictionary"), new LinkedHashMap<>());
      dictPut(d, sym(txt(a[0])), d);
      ArrayList<Object> l = symbolListOf(p);
      long at = a[1] instanceof Long ? (Long) a[1] : l.size() + 1;
      l.add((int) Math.max(0, Math.min(l.size(), at)), d);
      return d;
    });
    def("renameDict:as:", "renames aDictionary; answers false when the symbol list already holds that name", (p, s, a) -> {
      Obj d = dict(a[0]);
      String name = txt(a[1]);
      for (Obj sd : p.sess.symbolList()) if (dictIncludesKey(sd, sym(name))) return false;
      for (Obj sd : p.sess.symbolList()) removeValue(sd, d);
      dictPut(d, sym(name), d);
      return true;
    });
    def("removeDict:", "removes aDictionary from the symbol list", (p, s, a) -> { symbolListOf(p).removeIf(x -> x == a[0]); return s; });
    category("organizing classes");
    def("classNamed:", "answers the class of that name in the symbol list, or nil", (p, s, a) -> classNamed(p, txt(a[0])));
    def("infoForClassNamed:", "answers class, name, version, size, metaclass of the class of that name, or an empty Array", (p, s, a) -> {
      Object c = classNamed(p, txt(a[0]));
      return c == null ? arr() : array(classRecord((Cls) c, ((Cls) c).name));
    });
    def("thisClass:", "answers the class of aClass or of aMetaclass", (p, s, a) -> base(a[0]));
    def("moveClass:fromDict:toDict:", "moves aClass from one dictionary to another", (p, s, a) -> {
      Cls c = base(a[0]);
      removeValue(dict(a[1]), c);
      dictPut(dict(a[2]), sym(c.name), c);
      c.dict = (Obj) a[2];
      return s;
    });
    def("removeClass:fromDict:", "removes aClass from aDictionary", (p, s, a) -> {
      Cls c = base(a[0]);
      removeValue(dict(a[1]), c);
      if (c.dict == a[1]) c.dict = null;
      return s;
    });
    category("class text");
    def("definitionForClass:", "answers the definition of aClass, as the class template writes it", (p, s, a) -> str(definition(p, base(a[0]))));
    def("commentForClass:", "answers the comment of aClass", (p, s, a) -> str(base(a[0]).comment));
    def("hierarchyListForClass:", "answers class, name, version, size, indent, instance variable names, metaclass for the superclasses of aClass, itself and its subclasses", (p, s, a) -> {
      Cls c = base(a[0]);
      List<Cls> supers = new ArrayList<>();
      for (Cls k = c; k != null; k = k.superclass) supers.add(0, k);
      List<Object> r = new ArrayList<>();
      for (int i = 0; i < supers.size(); i++) hierarchyRecord(r, supers.get(i), i);
      subclassRecords(r, c, supers.size());
      return array(r);
    });
    def("acceptClassText:oldClass:", "evaluates a class definition; answers 'New class', the class, its name and the methods that failed to recompile",
        (p, s, a) -> {
      int before = Classes.failed.size();
      Object r = runDoit(p, Classes.parse(p, txt(a[0]), null, p.sess.symbolList()), null);
      if (!(r instanceof Cls)) return arr(str(printString(null, r)));
      Cls c = (Cls) r;
      List<Object> info = new ArrayList<>(List.of(str("New class"), c, str(c.name)));
      List<Meth> failed = new ArrayList<>(Classes.failed.subList(before, Classes.failed.size()));
      for (Meth m : failed) {
        Cls into = m.inClass.isMeta ? c.meta() : c;
        info.addAll(List.of(str(m.selector), into, str(into.name()), str(m.selector), str(m.source), str(m.category), str(into.name() + ">>" + m.selector)));
      }
      return array(info);
    });
    category("class versions");
    def("classHistoryFor:", "answers the class history of aClass", (p, s, a) -> base(a[0]).history);
    def("classVersionInfoForHistory:", "answers class, name, version, size, metaclass for each class in aClassHistory", (p, s, a) -> {
      List<Object> r = new ArrayList<>();
      if (a[0] != null) for (Object c : listOf(a[0])) r.addAll(classRecord((Cls) c, ((Cls) c).name));
      return array(r);
    });
    def("instancesOf:", "answers the instances of aClass this session reaches from its symbol list and its client's objects",
        (p, s, a) -> array(Scan.instancesOf(p.sess, cl(a[0]))));
    def("migrateInstancesOf:to:", "makes the instances of one class instances of another, keeping the instance variables of the same name", (p, s, a) -> {
      Cls from = cl(a[0]), to = cl(a[1]);
      List<String> oldNames = from.allInstVarNames(), newNames = to.allInstVarNames();
      for (Object o : Scan.instancesOf(p.sess, from)) {
        Obj x = (Obj) o;
        Sess.touch(x);
        Object[] iv = new Object[to.ivCount()];
        for (int i = 0; i < newNames.size(); i++) if (oldNames.contains(newNames.get(i))) iv[i] = x.iv[oldNames.indexOf(newNames.get(i))];
        x.iv = iv;
        x.cls = to;
      }
      return s;
    });
    def("removeFromClassHistory:", "removes aClass from its class history", (p, s, a) -> {
      Cls c = base(a[0]);
      Sess.touch(c.history);
      listOf(c.history).remove(c);
      c.history = new Obj(cls("ClassHistory"), new ArrayList<>(List.of(c)));
      return s;
    });
    def("makeClass:aVersionOf:", "moves aClass into the class history of another class", (p, s, a) -> {
      Cls c = base(a[0]), target = base(a[1]);
      if (c.history == target.history) return true;
      Sess.touch(c.history);
      listOf(c.history).remove(c);
      Sess.touch(target.history);
      listOf(target.history).add(c);
      c.history = target.history;
      return true;
    });
    category("browsing protocols");
    def("protocolNamesInClass:toLevel:", "answers the protocols of aClass (level -1), or with those of its superclasses (1: up to the root, 2: not the root)", (p, s, a) -> {
      TreeSet<String> r = new TreeSet<>();
      for (Cls k : chain(cl(a[0]), (int) (long) (Long) a[1])) r.addAll(protocolsOf(k));
      return strings(r);
    });
    def("methodInfoForClass:inProtocol:toLevel:", "answers method, selector, class, class name, text, protocol for each method of the protocol at that level", (p, s, a) -> {
      Cls c = cl(a[0]);
      String protocol = chars(a[1]);
      Set<String> seen = new HashSet<>();
      List<Object> r = new ArrayList<>();
      for (Cls k : chain(c, (int) (long) (Long) a[2]))
        for (Meth m : new TreeMap<>(k.methods).values())
          if (seen.add(m.selector) && m.category.equals(protocol)) methodRecord(r, m, k == c ? m.selector : m.selector + " (" + k.name() + ")");
      return array(r);
    });
    def("selectorsForClass:", "answers the selectors of aClass", (p, s, a) -> strings(new TreeSet<>(cl(a[0]).methods.keySet())));
    def("protocolOfSelector:inClass:", "answers the protocol of a method", (p, s, a) -> str(method(cl(a[1]), txt(a[0])).category));
    def("addProtocol:toClass:", "adds a protocol to aClass", (p, s, a) -> {
      List<String> l = protocols.computeIfAbsent(cl(a[1]), k -> new ArrayList<>());
      if (!l.contains(txt(a[0]))) l.add(txt(a[0]));
      return s;
    });
    def("renameProtocol:to:class:", "renames a protocol of aClass, with its methods", (p, s, a) -> {
      Cls c = cl(a[2]);
      String from = txt(a[0]), to = txt(a[1]);
      for (Meth m : c.methods.values()) if (m.category.equals(from)) m.category = to;
      List<String> l = protocols.computeIfAbsent(c, k -> new ArrayList<>());
      l.remove(from);
      l.add(to);
      return s;
    });
    def("removeProtocol:fromClass:", "removes a protocol of aClass and its methods", (p, s, a) -> {
      Cls c = cl(a[1]);
      String name = txt(a[0]);
      c.methods.values().removeIf(m -> m.category.equals(name));
      protocols.getOrDefault(c, new ArrayList<>()).remove(name);
      return s;
    });
    category("methods");
    def("sourceCodeAt:inClass:", "answers the source of a method", (p, s, a) -> str(method(cl(a[1]), txt(a[0])).source));
    def("sourceStringFor:", "answers the source of aMethod ('' for nil)", (p, s, a) -> str(a[0] instanceof Meth ? ((Meth) a[0]).source : ""));
    def("compile:class:category:", "compiles a method; answers true, the method, its selector and the warnings, or false, the error text and its offset", (p, s, a) -> {
      Cls c = cl(a[1]);
      String src = txt(a[0]), cat = chars(a[2]);
      try {
        Compiler.MethodNode n = Compiler.method(src, c, p.sess.symbolList());
        if (cat == null) cat = c.methods.containsKey(n.selector) ? c.methods.get(n.selector).category : "as yet unclassified";
        Meth m = standin.Kernel.compile(c, src, cat, p.sess.symbolList());
        return arr(true, m, str(m.selector), str(""));
      } catch (Compiler.Error e) {
        return arr(false, str(e.getMessage()), (long) e.pos);
      }
    });
    def("moveMethod:to:inClass:", "moves a method to another protocol (the old one stays, maybe empty)", (p, s, a) -> {
      Meth m = method(cl(a[2]), txt(a[0]));
      keepProtocol(m);
      m.category = txt(a[1]);
      return s;
    });
    def("removeSelector:fromClass:", "removes a method (its protocol stays, maybe empty)", (p, s, a) -> {
      Meth m = cl(a[1]).methods.remove(txt(a[0]));
      if (m != null) keepProtocol(m);
      return s;
    });
    def("messagesIn:class:", "answers the selectors a method sends", (p, s, a) -> strings(new TreeSet<>(Scan.of(method(cl(a[1]), txt(a[0]))).sends.keySet())));
    def("instVarNamesInClass:", "answers the instance variable names of aClass", (p, s, a) -> strings(cl(a[0]).allInstVarNames()));
    def("classVarNamesInClass:", "answers the class variable names of aClass and its superclasses", (p, s, a) -> {
      TreeSet<String> r = new TreeSet<>();
      for (Cls k = base(a[0]); k != null; k = k.superclass) r.addAll(k.classVars.keySet());
      return strings(r);
    });
    category("searching");
    def("implementorInfoForSelector:", "answers the methods of that selector (or pattern with * and ?)", (p, s, a) -> {
      Predicate<String> test = matcher(txt(a[0]));
      return search(p, false, m -> test.test(m.selector) ? 1 : 0);
    });
    def("senderInfoForSelector:", "answers the methods that send that selector (or name it as a literal), with the offset of the send", (p, s, a) -> {
      Predicate<String> test = matcher(txt(a[0]));
      return search(p, true, m -> {
        Scan refs = Scan.of(m);
        for (Map.Entry<String, Integer> e : refs.sends.entrySet()) if (test.test(e.getKey())) return e.getValue();
        for (String sym : refs.symbols) if (test.test(sym)) return wordAt(m.source, sym);
        return 0;
      });
    });
    def("substringSearch:", "answers the methods whose source holds the text, with its offset", (p, s, a) -> {
      String text = txt(a[0]);
      return search(p, true, m -> m.source.indexOf(text) + 1);
    });
    def("referencesTo:", "answers the methods that name a global or a literal symbol, with its offset", (p, s, a) -> {
      String name = txt(a[0]);
      return search(p, true, m -> {
        Scan refs = Scan.of(m);
        return refs.globals.contains(name) || refs.symbols.contains(name) ? wordAt(m.source, name) : 0;
      });
    });
    def("referencesToInstVar:startingClass:", "answers the methods of the class that defines the instance variable, and of its subclasses, that use it", (p, s, a) -> {
      String name = txt(a[0]);
      Cls c = cl(a[1]);
      while (c.superclass != null && !c.instVarNames.contains(name) && c.superclass.allInstVarNames().contains(name)) c = c.superclass;
      List<Cls> l = new ArrayList<>(List.of(c));
      c.allSubclassesInto(l);
      return searchIn(l, false, m -> Scan.of(m).ivars.contains(name) ? 1 : 0);
    });
    def("referencesToClassVar:startingClass:", "answers the methods of the class that defines the class variable, and of its subclasses, that use it", (p, s, a) -> {
      String name = txt(a[0]);
      Object owner = base(a[1]).classVarBinding(name);
      return searchIn(subtree(owner instanceof Cls ? (Cls) owner : base(a[1])), false, m -> Scan.of(m).classVars.contains(name) ? 1 : 0);
    });
    def("referencesToClass:", "answers the methods that name aClass", (p, s, a) -> {
      Cls c = base(a[0]);
      return search(p, false, m -> Scan.of(m).globalValues.contains(c) ? 1 : 0);
    });
    category("filing out");
    def("fileOutMethod:inClass:", "answers a method as file-in text", (p, s, a) -> str(fileOutMethod(method(cl(a[1]), txt(a[0])))));
    def("fileOutClass:", "answers a class (definition, comment, category, methods) as file-in text", (p, s, a) -> str(fileOutClass(p, base(a[0]))));
    def("fileOutDict:", "answers the classes of a dictionary, superclasses first, as file-in text", (p, s, a) -> {
      Collection<Cls> in = classesIn(dict(a[0])).values();
      StringBuilder b = new StringBuilder();
      Set<Cls> done = new HashSet<>();
      for (Cls c : in) fileOutInOrder(p, c, in, done, b);
      return str(b.toString());
    });
  }

  static void fileOutInOrder(Proc p, Cls c, Collection<Cls> in, Set<Cls> done, StringBuilder b) {
    if (!done.add(c)) return;
    if (c.superclass != null && in.contains(c.superclass)) fileOutInOrder(p, c.superclass, in, done, b);
    b.append(fileOutClass(p, c)).append("\n");
  }

  static void hierarchyRecord(List<Object> r, Cls c, int indent) {
    List<Object> rec = classRecord(c, c.name);
    rec.add(4, (long) indent);
    rec.add(5, str(String.join(" ", c.instVarNames)));
    r.addAll(rec);
  }

  static void subclassRecords(List<Object> r, Cls c, int indent) {
    TreeMap<String, Cls> subs = new TreeMap<>();
    for (Cls k : c.subclasses) if (!k.isMeta && versions(k).get(versions(k).size() - 1) == k) subs.put(k.name, k);
    for (Cls k : subs.values()) {
      hierarchyRecord(r, k, indent);
      subclassRecords(r, k, indent + 1);
    }
  }
}
