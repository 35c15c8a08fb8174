// Stand-in for the object server: the GbjToolsInterface class that the tools of com.obbenix.tools
// create (GbjToolsInterface new) and talk to through GbxToolsSupportImpl. This file defines the
// class and its messages for evaluating code, inspecting and changing objects, filing in and
// packing name lists; BrowserSupport and DebugSupport add the browsers' and the debugger's.
package standin.tools;

import static standin.Kernel.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.Cls;
import standin.Compiler;
import standin.Meth;
import standin.Obj;
import standin.Proc;
import standin.Sess;

public class ToolsInterface {
  static void def(String sel, String comment, Meth.Prim fn) {
    prim("GbjToolsInterface", sel, comment, fn);
  }

  /** Defines GbjToolsInterface in Globals with all its messages. */
  public static void install() {
    register(standin.Kernel.def("GbjToolsInterface", cls("Object"), Cls.OBJ), globals);
    category("evaluating");
    def("evaluate:inContext:names:values:printing:",
        "evaluates aString with anObject as self and the names bound to the values; answers the result, or its printString when printing",
        (p, s, a) -> {
          Object r = evaluate(p, BrowserSupport.txt(a[0]), a[1], a[2], a[3]);
          return truth(p, a[4]) ? send(p, r, "printString") : r;
        });
    def("errorInfoFrom:", "answers the message and the 1-based position of a compile error's descriptor", (p, s, a) -> {
      List<Object> d = listOf(listOf(a[0]).get(0));
      Object text = d.size() > 2 ? d.get(2) : str(MESSAGES.getOrDefault((int) (long) (Long) d.get(0), "compile error"));
      return BrowserSupport.arr(text, d.get(1));
    });
    def("fileInString:", "files in chunks, each ended by !", (p, s, a) -> {
      fileIn(p, BrowserSupport.txt(a[0]));
      return s;
    });
    def("resetClassOrganizer", "the stand-in keeps no class organizer cache: there is nothing to reset", (p, s, a) -> s);

    category("inspecting");
    def("printStringFor:", "answers the printString of anObject", (p, s, a) -> send(p, a[0], "printString"));
    def("objectInfoFor:max:", "answers self, the named and up to max indexed slots of anObject, and its indexed size", (p, s, a) -> {
      Object o = a[0];
      List<Object> r = new ArrayList<>();
      slot(r, 0, null, "self", o);
      List<String> names = o instanceof Obj ? classOf(o).allInstVarNames() : List.of();
      int named = Math.min(names.size(), o instanceof Obj ? ((Obj) o).iv.length : 0);
      r.add((long) named);
      for (int i = 0; i < named; i++) slot(r, i + 1, null, names.get(i), ((Obj) o).iv[i]);
      List<Object[]> indexed = indexed(o);
      int k = (int) Math.min(indexed.size(), Math.max(0, (Long) a[1]));
      r.add((long) k);
      for (int i = 0; i < k; i++) slot(r, i + 1, indexed.get(i)[0], (String) indexed.get(i)[1], indexed.get(i)[2]);
      r.add((long) indexed.size());
      return array(r);
    });
    def("objectInfoForNames:values:", "answers the values as self and one slot per name", (p, s, a) -> {
      List<Object> r = new ArrayList<>(), names = a[0] == null ? List.of() : listOf(a[0]), values = a[1] == null ? List.of() : listOf(a[1]);
      slot(r, 0, null, "self", a[1]);
      for (int i = 0; i < Math.min(names.size(), values.size()); i++) slot(r, i + 1, null, chars(names.get(i)), values.get(i));
      return array(r);
    });
    def("storeObject:intoObject:atIndex:atKey:isNamedSlot:", "stores aValue into a named slot, an indexed slot or at a key of anObject",
        (p, s, a) -> {
          Object v = a[0], into = a[1];
          int i = (int) (long) (Long) a[2];
          if (truth(p, a[4]) && into instanceof Obj && i >= 1 && i <= ((Obj) into).iv.length) {
            Sess.touch((Obj) into);
            ((Obj) into).iv[i - 1] = v;
          } else {
            send(p, into, "at:put:", a[3] != null && into instanceof Obj && ((Obj) into).body instanceof Map ? a[3] : (Object) (long) i, v);
          }
          return s;
        });

    category("names");
    def("packStrings:", "answers the names of aCollection in one String: a 2-character count, then each name ended by a NUL",
        (p, s, a) -> {
          List<Object> l = listOf(a[0]);
          StringBuilder b = new StringBuilder().append((char) (l.size() >> 8 & 255)).append((char) (l.size() & 255));
          for (Object e : l) b.append(chars(e) != null ? chars(e) : printString(p, e)).append('\0');
          return str(b.toString());
        });
    def("symbolsMatching:", "answers the selectors of the session's classes that match a pattern with * and ?", (p, s, a) -> {
      TreeSet<String> r = new TreeSet<>();
      java.util.function.Predicate<String> m = BrowserSupport.matcher(BrowserSupport.txt(a[0]));
      for (Cls c : BrowserSupport.allBehaviors(p)) for (String sel : new ArrayList<>(c.methods.keySet())) if (m.test(sel)) r.add(sel);
      return BrowserSupport.strings(r);
    });
    def("classNamesMatching:", "answers the names of the session's classes that match a pattern with * and ?", (p, s, a) -> {
      TreeSet<String> r = new TreeSet<>();
      java.util.function.Predicate<String> m = BrowserSupport.matcher(BrowserSupport.txt(a[0]));
      for (Obj d : p.sess.symbolList()) for (String n : BrowserSupport.classesIn(d).keySet()) if (m.test(n)) r.add(n);
      return BrowserSupport.strings(r);
    });

    BrowserSupport.install();
    DebugSupport.install();
  }

  /** One 5-element slot structure: index, slot object (a key), label, value, class name of the value. */
  static void slot(List<Object> r, long index, Object key, String label, Object value) {
    r.add(index); r.add(key); r.add(str(label)); r.add(value); r.add(str(classOf(value).name()));
  }

  /** The indexed slots of o as (key, label, value): elements, characters, bytes or dictionary entries. */
  static List<Object[]> indexed(Object o) {
    List<Object[]> r = new ArrayList<>();
    if (!(o instanceof Obj) || o instanceof Cls) return r;
    Object body = ((Obj) o).body;
    if (body instanceof Map) {
      for (Map.Entry<K, Object> e : new ArrayList<>(map(o).entrySet()))
        r.add(new Object[] {e.getKey().key, printString(null, e.getKey().key), e.getValue()});
      return r;
    }
    List<Object> l = listOf(o);
    if (l != null) for (int i = 0; i < l.size(); i++) r.add(new Object[] {null, Integer.toString(i + 1), l.get(i)});
    return r;
  }

  /**
   * Compiles and runs aString in process p. With names, the code runs as the body of a block whose
   * arguments are those names, valued with the values; compile errors are signalled at their
   * position in aString.
   */
  static Object evaluate(Proc p, String src, Object context, Object names, Object values) {
    List<Object> ns = names == null ? List.of() : listOf(names), vs = values == null ? List.of() : listOf(values);
    StringBuilder head = new StringBuilder();
    List<Object> args = new ArrayList<>();
    for (int i = 0; i < Math.min(ns.size(), vs.size()); i++) {
      String n = chars(ns.get(i));
      if (n != null && n.matches("[A-Za-z_][A-Za-z0-9_]*") && !List.of("self", "super", "thisContext", "nil", "true", "false").contains(n)) {
        head.append(head.length() == 0 ? "[" : " ").append(':').append(n);
        args.add(vs.get(i));
      }
    }
    if (head.length() > 0) head.append(" | ");
    Compiler.MethodNode node;
    try {
      node = Compiler.doit(head + src + (head.length() > 0 ? "\n]" : ""), context instanceof Cls ? null : classOf(context), p.sess.symbolList());
    } catch (Compiler.Error e) {
      long pos = Math.max(1, Math.min(e.pos - head.length(), src.length() + 1));
      Obj d = array(new ArrayList<>(List.of((long) e.number, pos, str(e.getMessage()))));
      return error(p, e.number, e.getMessage(), array(new ArrayList<>(List.of(d))));
    }
    Object r = runDoit(p, node, context);
    return head.length() > 0 ? value(p, r, args.toArray()) : r;
  }

  /**
   * Files in text in the form the file-outs write: chunks ended by "!" ("!!" stands for a "!" in
   * a chunk). A chunk runs as code; an empty chunk followed by "Foo methodsFor: 'x'" (or "Foo class
   * methodsFor: 'x'") starts methods, one a chunk, compiled into that class and category up to the
   * next empty chunk.
   */
  static void fileIn(Proc p, String text) {
    List<String> chunks = new ArrayList<>();
    StringBuilder chunk = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch != '!') chunk.append(ch);
      else if (i + 1 < text.length() && text.charAt(i + 1) == '!') { chunk.append('!'); i++; }
      else { chunks.add(chunk.toString()); chunk.setLength(0); }
    }
    chunks.add(chunk.toString());
    for (int i = 0; i < chunks.size(); i++) {
      String code = chunks.get(i).trim();
      if (!code.isEmpty()) { evaluate(p, code, null, null, null); continue; }
      if (i + 1 == chunks.size()) break;
      java.util.regex.Matcher m = METHODS_FOR.matcher(chunks.get(i + 1).trim());
      if (!m.matches()) continue;
      String target = m.group(1), category = m.group(2).replace("''", "'");
      Object c = BrowserSupport.classNamed(p, target.replace(" class", ""));
      if (!(c instanceof Cls)) error(p, E_NOTFOUND, "file-in: no class named " + target, str(target));
      for (i += 2; i < chunks.size() && !chunks.get(i).trim().isEmpty(); i++)
        standin.Classes.compile(p, target.endsWith(" class") ? ((Cls) c).meta() : (Cls) c, chunks.get(i).trim(), category);
    }
  }

  static final java.util.regex.Pattern METHODS_FOR = java.util.regex.Pattern.compile("(\\S+(?: class)?) methodsFor: '((?:[^']|'')*)'");

}
