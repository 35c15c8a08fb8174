// Stand-in for the object server: compiling methods and doits inside a server process, and class
// definition (new classes and new versions of existing ones, with their class history).
package standin;

import static standin.Kernel.*;

import java.util.ArrayList;
import java.util.List;

public class Classes {
  /** Parses a doit; a compile error is signalled in p (as error 1xxx with its descriptor array). */
  public static Compiler.MethodNode parse(Proc p, String src, Cls c, List<Obj> symbolList) {
    try {
      return Compiler.doit(src, c, symbolList);
    } catch (Compiler.Error e) {
      error(p, e.number, e.getMessage(), compileErrorArgs(e));
      return Compiler.doit("nil", null, null);
    }
  }

  /** Compiles a method into class c; answers the GsNMethod. */
  public static Object compile(Proc p, Cls c, String src, String cat) {
    try {
      return Kernel.compile(c, src, cat, p.sess.symbolList());
    } catch (Compiler.Error e) {
      return error(p, e.number, e.getMessage(), compileErrorArgs(e));
    }
  }

  static List<String> names(Object arr) {
    List<String> l = new ArrayList<>();
    if (arr != null) for (Object n : listOf(arr)) l.add(chars(n));
    return l;
  }

  /**
   * superclass subclass: name instVarNames: classVars: classInstVars: poolDictionaries: inDictionary: options:
   * (a holds the seven arguments). A class of that name already in the dictionary with another
   * definition gets a new version in the same class history.
   */
  public static Object subclass(Proc p, Cls sup, Object[] a) {
    String name = chars(a[0]);
    if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) return error(p, E_CLASS, "bad class name " + printString(null, a[0]), a[0]);
    Obj dict = a[5] instanceof Obj && ((Obj) a[5]).cls.kind() == Cls.DICT ? (Obj) a[5] : p.sess.symbolList().get(0);
    if (a[5] != null && chars(a[5]) != null) {
      Object d = null;
      for (Obj sd : p.sess.symbolList()) if ((d = dictAt(sd, sym(chars(a[5])), null)) != null) break;
      if (d instanceof Obj && ((Obj) d).cls.kind() == Cls.DICT) dict = (Obj) d;
    }
    Object old = dictAt(dict, sym(name), null);
    Cls prev = old instanceof Cls ? (Cls) old : null;
    List<String> ivs = names(a[1]), cvs = names(a[2]), civs = names(a[3]);
    if (prev != null && prev.superclass == sup && prev.instVarNames.equals(ivs) && prev.classVars.keySet().equals(new java.util.HashSet<>(cvs))
        && prev.cls.instVarNames.equals(civs)) return prev;
    Cls kernelClass = cls(name), c = def(name, sup, -1);
    if (kernelClass != null) classes.put(name, kernelClass); else classes.remove(name);
    c.instVarNames.addAll(ivs);
    for (String v : cvs) c.classVars.put(v, prev != null && prev.classVars.containsKey(v) ? prev.classVars.get(v) : null);
    c.cls.instVarNames.addAll(civs);
    c.iv = new Object[c.cls.ivCount()];
    c.poolDictionaries.addAll(names(a[4]));
    if (sup.ident) c.ident = true;
    if (prev != null) {
      c.history = prev.history;
      Sess.touch(c.history);
      Prims.lst(c.history).add(c);
      c.category = prev.category;
      c.comment = prev.comment;
      for (Cls[] pair : new Cls[][]{{prev, c}, {prev.cls, c.cls}})
        for (Meth m : new ArrayList<>(pair[0].methods.values())) {
          try {
            Kernel.compile(pair[1], m.source, m.category, p.sess.symbolList());
          } catch (Compiler.Error e) {
            Classes.failed.add(m);
          }
        }
    }
    register(c, dict);
    return c;
  }

  /** Methods that failed to recompile into a new class version. */
  public static final List<Meth> failed = new ArrayList<>();

  /** The definition in the form the class template uses. */
  public static String definition(Cls c) {
    if (c.isMeta) c = c.thisClass;
    StringBuilder b = new StringBuilder();
    b.append(c.superclass == null ? "nil" : c.superclass.name).append(" subclass: '").append(c.name).append("'\n");
    b.append("\tinstVarNames: #(").append(String.join(" ", c.instVarNames)).append(")\n");
    b.append("\tclassVars: #(").append(String.join(" ", c.classVars.keySet())).append(")\n");
    b.append("\tclassInstVars: #(").append(String.join(" ", c.cls.instVarNames)).append(")\n");
    b.append("\tpoolDictionaries: #(").append(String.join(" ", c.poolDictionaries)).append(")\n");
    String dn = "UserGlobals";
    if (c.dict == globals) dn = "Globals";
    b.append("\tinDictionary: ").append(dn).append("\n\toptions: #()");
    return b.toString();
  }
}
