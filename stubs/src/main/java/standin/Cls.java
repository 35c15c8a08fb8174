// Stand-in for the object server: a class (or metaclass) of the server, with its method
// dictionary, definition, category, comment and class history.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cls extends Obj {
  /** What the Java body of an instance holds (Obj.body). */
  public static final int OBJ = 0, STR = 1, SYM = 2, LIST = 3, SET = 4, BAG = 5, DICT = 6, BYTES = 7, DATE = 8;

  public String name;
  public Cls superclass;
  public final boolean isMeta;
  public Cls thisClass;                 // for a metaclass: its class
  public List<String> instVarNames = new ArrayList<>();
  public Map<String, Object> classVars = new LinkedHashMap<>();
  public List<String> classInstVarNames = new ArrayList<>();
  public List<String> poolDictionaries = new ArrayList<>();
  public Map<String, Meth> methods = new LinkedHashMap<>();
  public List<Cls> subclasses = new ArrayList<>();
  public String category = "";
  public String comment = "";
  public Obj dict;                      // the SymbolDictionary that holds it
  public Obj history;                   // its ClassHistory (shared by its versions)
  public int kind = -1;                 // -1: as its superclass
  public boolean ident;                 // identity collection (IdentitySet, IdentityBag)
  public boolean invariantInstances;    // Symbols

  Cls(Cls metaclass, boolean meta) {
    super(metaclass);
    isMeta = meta;
  }

  public int ivCount() {
    return (superclass == null ? 0 : superclass.ivCount()) + instVarNames.size();
  }

  /** All named instance variables, inherited ones first. */
  public List<String> allInstVarNames() {
    List<String> r = superclass == null ? new ArrayList<>() : superclass.allInstVarNames();
    r.addAll(instVarNames);
    return r;
  }

  public int kind() {
    for (Cls c = this; c != null; c = c.superclass) if (c.kind >= 0) return c.kind;
    return OBJ;
  }

  public boolean ident() {
    for (Cls c = this; c != null; c = c.superclass) if (c.ident) return true;
    return false;
  }

  public Meth lookup(String sel) {
    for (Cls c = this; c != null; c = c.superclass) {
      Meth m = c.methods.get(sel);
      if (m != null) return m;
    }
    return null;
  }

  public boolean inheritsFrom(Cls other) {
    for (Cls c = this; c != null; c = c.superclass) if (c == other) return true;
    return false;
  }

  public Object classVarBinding(String n) {
    Cls base = isMeta ? thisClass : this;
    for (Cls c = base; c != null; c = c.superclass) if (c.classVars.containsKey(n)) return c;
    return null;
  }

  public Cls meta() {
    return isMeta ? this : cls;
  }

  public String name() {
    return isMeta ? thisClass.name + " class" : name;
  }

  public void allSubclassesInto(List<Cls> into) {
    for (Cls s : subclasses) {
      into.add(s);
      s.allSubclassesInto(into);
    }
  }

  public String toString() {
    return name();
  }
}
