// Stand-in for the object server: scans for the class browsers (GbjToolsInterface, in
// standin/tools/BrowserSupport.java): what a method's parse tree refers to (the messages it sends,
// the variables, globals and literal symbols it names), and the instances of a class that a
// session can reach from its symbol list and the objects its client holds.
package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scan {
  /** Selector sent -> 1-based offset of its first send. */
  public final Map<String, Integer> sends = new LinkedHashMap<>();
  /** Names of instance variables, class variables and globals used or assigned. */
  public final List<String> ivars = new ArrayList<>(), classVars = new ArrayList<>(), globals = new ArrayList<>();
  /** Literal symbols (in literal arrays too). */
  public final List<String> symbols = new ArrayList<>();
  /** Values of the globals named, in the order of globals. */
  public final List<Object> globalValues = new ArrayList<>();

  /** What method m refers to (nothing for a Java primitive). */
  public static Scan of(Meth m) {
    Scan s = new Scan();
    if (m.node != null) for (Compiler.Node n : m.node.stmts) s.walk(n);
    return s;
  }

  void walk(Compiler.Node n) {
    if (n == null) return;
    if (n instanceof Compiler.Lit) literal(((Compiler.Lit) n).v);
    else if (n instanceof Compiler.Var) var((Compiler.Var) n);
    else if (n instanceof Compiler.Assign) { var(((Compiler.Assign) n).var); walk(((Compiler.Assign) n).value); }
    else if (n instanceof Compiler.Send) {
      Compiler.Send s = (Compiler.Send) n;
      walk(s.rcv);
      sends.putIfAbsent(s.sel, s.pos);
      for (Compiler.Node a : s.args) walk(a);
    } else if (n instanceof Compiler.Cascade) {
      walk(((Compiler.Cascade) n).rcv);
      for (Compiler.Send s : ((Compiler.Cascade) n).msgs) walk(s);
    } else if (n instanceof Compiler.Return) walk(((Compiler.Return) n).e);
    else if (n instanceof Compiler.Brace) { for (Compiler.Node i : ((Compiler.Brace) n).items) walk(i); }
    else if (n instanceof Compiler.BlockNode) { for (Compiler.Node i : ((Compiler.BlockNode) n).stmts) walk(i); }
  }

  void var(Compiler.Var v) {
    if (v.kind == Compiler.IVAR) add(ivars, v.name);
    else if (v.kind == Compiler.CLASSVAR) add(classVars, v.name);
    else if (v.kind == Compiler.GLOBAL && !globals.contains(v.name)) {
      globals.add(v.name);
      globalValues.add(Kernel.dictAt(v.dict, Kernel.sym(v.name), null));
    }
  }

  void literal(Object v) {
    if (v instanceof Obj && ((Obj) v).body instanceof String) add(symbols, (String) ((Obj) v).body);
    else if (v instanceof Obj && ((Obj) v).cls == Kernel.cls("Array")) for (Object e : Kernel.listOf(v)) literal(e);
  }

  static void add(List<String> l, String s) {
    if (!l.contains(s)) l.add(s);
  }

  /** The instances of c that session s reaches from its symbol list and the objects its client holds. */
  public static List<Object> instancesOf(Sess s, Cls c) {
    List<Object> found = new ArrayList<>(), todo = new ArrayList<>(s.symbolList());
    synchronized (s.exports) { todo.addAll(s.exports.values()); }
    IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
    while (!todo.isEmpty()) {
      Object o = todo.remove(todo.size() - 1);
      if (!(o instanceof Obj) || seen.put(o, true) != null) continue;
      Obj x = (Obj) o;
      if (x.cls == c) found.add(x);
      if (x instanceof Cls) todo.addAll(((Cls) x).classVars.values());
      for (Object v : x.iv) todo.add(v);
      if (x.body instanceof java.util.LinkedHashMap) for (Map.Entry<Kernel.K, Object> e : Kernel.map(x).entrySet()) { todo.add(e.getKey().key); todo.add(e.getValue()); }
      else if (x.body instanceof ArrayList) todo.addAll((ArrayList<?>) x.body);
    }
    return found;
  }
}
