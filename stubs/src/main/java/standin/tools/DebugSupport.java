// Stand-in for the object server: the debugger's part of GbjToolsInterface. It reads the stack of a
// suspended server process, continues, steps and trims it, and keeps the session's breakpoints,
// which stop a process (through Proc.hook) before the send at a method's step point.
package standin.tools;

import static standin.Kernel.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Cls;
import standin.Compiler;
import standin.Frame;
import standin.Meth;
import standin.Obj;
import standin.Proc;
import standin.Sess;

public class DebugSupport {
  /** A breakpoint: a session stops before the send at offset pos of a method's source. */
  static class Break {
    final Sess sess; final Meth meth; final int pos;
    boolean enabled = true;
    Break(Sess s, Meth m, int p) { sess = s; meth = m; pos = p; }
  }

  /** Where a resumed process stops again: at the next send (into), or at the next send in a frame at or below depth or of home; or at its end. */
  static class Step {
    final boolean into; final int depth; final Frame home;
    Step(boolean i, int d, Frame h) { into = i; depth = d; home = h; }
  }

  static final List<Break> breaks = new CopyOnWriteArrayList<>();
  static final Map<Proc, Step> steps = Collections.synchronizedMap(new WeakHashMap<>());
  static final Map<Compiler.MethodNode, Meth> doits = Collections.synchronizedMap(new WeakHashMap<>());

  /** Called before each send of every process, and at the end of its outermost frame. */
  static void step(Proc p, Frame f) {
    Step s = steps.isEmpty() ? null : steps.get(p);
    // A step over (the only step with a home) passes the process's end, so its call answers the result.
    if (s != null && (s.into || p.stack.lastIndexOf(f) <= s.depth || f.home == s.home) && (s.home == null || !atEnd(f))) {
      steps.remove(p);
      stop(p, E_STEP, MESSAGES.get(E_STEP), f);
      return;
    }
    if (!breaks.isEmpty()) for (Break b : breaks)
      if (b.enabled && b.pos == f.pos && b.meth.node == f.code && b.sess == p.sess) {
        stop(p, E_BREAK, "breakpoint in " + b.meth + " at step " + stepPoint(b.meth, b.pos), f);
        return;
      }
  }

  static void stop(Proc p, int number, String text, Frame f) {
    Obj ex = newInstance(cls("Halt"), 0);
    ExInfo info = exInfo(ex);
    info.number = number;
    info.text = text;
    info.args = array(new ArrayList<>(Collections.singletonList(f.self)));
    p.suspend(ex);
  }

  static boolean atEnd(Frame f) {
    return f.pos > f.code.source.length();
  }

  /**
   * Resumes the suspended process q (stopping as step says) and waits: answers q if it stopped at
   * a step, a breakpoint or a halt, else its result. Any other error is this call's own, with q
   * as its context.
   */
  static Object run(Proc p, Object process, Step step, RuntimeException restart) {
    Proc q = (Proc) process;
    if (q.state != Proc.SUSPENDED) return error(p, E_ARGCLASS, "the process is not suspended", process);
    q.sess.suspended.remove(q);
    if (step == null) steps.remove(q);
    else steps.put(q, step);
    if (restart != null) q.resumeThrowing(restart);
    else q.resume(null, null);
    int state = q.await();
    steps.remove(q);
    if (state == Proc.SUSPENDED) {
      int number = exInfo(q.error).number;
      if (number != E_STEP && number != E_BREAK && number != E_HALT) {
        p.sess.pending = q;   // the waiting call now reports q's error; p ends once it has
        while (p.sess.pending == q) java.util.concurrent.locks.LockSupport.parkNanos(1000000);
        return null;
      }
      q.sess.suspended.add(q);
      return q;
    }
    return state == Proc.DONE ? q.result : null;
  }

  /** The frame at level (1 = top of stack; 0, as when nothing is selected, is the top too). */
  static int index(Proc q, Object level) {
    int n = q.stack.size(), k = n - (int) Math.max(1, (Long) level);
    if (k < 0 || k >= n) throw new Fail(E_INDEX, "no stack level " + level);
    return k;
  }

  /** The method shown for a frame: its method, or for executed code a method object holding the doit's source. */
  static Meth methodOf(Frame f) {
    if (f.meth != null) return f.meth;
    return doits.computeIfAbsent(f.code, n -> new Meth(classOf(f.self), "doit", n.source, "", n, null));
  }

  /** The step points of a method: the sorted offsets of its sends. */
  static List<Integer> steps(Meth m) {
    if (m.node == null) throw new Fail(E_ARGCLASS, m + " is a primitive: it has no step points");
    return new ArrayList<>(new java.util.TreeSet<>(m.node.steps));
  }

  static int stepPoint(Meth m, int pos) {
    return steps(m).indexOf(pos) + 1;
  }

  /** The inclusive end of the selector (its first keyword) at 1-based offset pos of src. */
  static int end(String src, int pos) {
    int k = pos - 1;
    if (k < 0 || k >= src.length()) return -1;
    boolean word = Character.isLetter(src.charAt(k)) || src.charAt(k) == '_';
    while (k < src.length() && (word ? Character.isLetterOrDigit(src.charAt(k)) || src.charAt(k) == '_' : "+-*/\\<>=~@%|&?,".indexOf(src.charAt(k)) >= 0)) k++;
    if (word && k < src.length() && src.charAt(k) == ':') k++;
    return k;
  }

  static String describe(Frame f) {
    Cls rc = classOf(f.self);
    String where = f.meth == null ? "Executed code" : rc.name() + (rc == f.meth.inClass ? "" : "(" + f.meth.inClass.name() + ")") + " >> " + f.meth.selector;
    String src = f.code.source;
    int line = 1;
    for (int k = 0; k < Math.min(f.pos - 1, src.length()); k++) if (src.charAt(k) == '\n') line++;
    return (f.blk != null ? "[] in " : "") + where + " @ line " + line;
  }

  static Object stackInfo(Proc q, int levels) {
    List<Object> l = new ArrayList<>();
    List<Frame> stack = q.state == Proc.SUSPENDED ? new ArrayList<>(q.stack) : List.of();
    for (int k = stack.size() - 1; k >= 0 && stack.size() - k <= levels; k--) {
      Frame f = stack.get(k);
      List<Object> names = new ArrayList<>(), values = new ArrayList<>();
      for (String n : f.varNames()) names.add(str(n));
      Collections.addAll(values, f.v);
      l.add(str(describe(f)));
      l.add(methodOf(f));
      l.add(f.meth == null ? null : f.meth.inClass);
      l.add(str(f.meth == null ? classOf(f.self).name() : f.meth.inClass.name()));
      l.add(f.self);
      l.add(str(f.meth == null ? "doit" : f.meth.selector));
      l.add(str(f.meth == null ? "" : f.meth.category));
      l.add((long) f.pos);
      l.add((long) (f.pos > 0 ? end(f.code.source, f.pos) : -1));
      l.add(array(names));
      l.add(array(values));
    }
    return array(l);
  }

  static Break find(Proc p, Object stepPoint, Object method) {
    Meth m = (Meth) method;
    int pos = steps(m).get((int) (long) (Long) stepPoint - 1);
    for (Break b : breaks) if (b.sess == p.sess && b.meth == m && b.pos == pos) return b;
    throw new Fail(E_NOTFOUND, "no breakpoint at step " + stepPoint + " of " + m);
  }

  /** The session's breakpoints in installed methods, 9 elements each. */
  static Object breakpointInfo(Proc p) {
    List<Object> l = new ArrayList<>();
    for (Break b : breaks) {
      Meth m = b.meth;
      if (b.sess != p.sess || m.inClass.methods.get(m.selector) != m) continue;
      int step = stepPoint(m, b.pos);
      l.add(m);
      l.add(str(m.selector));
      l.add(m.inClass);
      l.add(str(m.inClass.name()));
      l.add(str(m.inClass.name() + " >> " + m.selector + " @ " + step + (b.enabled ? "" : " (disabled)")));
      l.add(str(m.category));
      l.add((long) b.pos);
      l.add((long) end(m.source, b.pos));
      l.add((long) step);
    }
    return array(l);
  }

  /** Registers the selectors on GbjToolsInterface and the stepping hook. */
  public static void install() {
    Proc.hook = DebugSupport::step;
    category("debugging");
    prim("GbjToolsInterface", "stackInfoForProcess:toLevel:", "11 elements per frame of a suspended process, top first",
        (p, s, a) -> stackInfo((Proc) a[0], (int) (long) (Long) a[1]));
    prim("GbjToolsInterface", "continueProcess:", "resumes a suspended process; answers it if it stops at a step, a breakpoint or a halt, else its result",
        (p, s, a) -> run(p, a[0], null, null));
    prim("GbjToolsInterface", "stepIntoInProcess:", "resumes a suspended process up to its next send, or its end; at its end it stays",
        (p, s, a) -> a[0] instanceof Proc && ((Proc) a[0]).stack.size() == 1 && atEnd(((Proc) a[0]).stack.get(0)) ? a[0]
            : run(p, a[0], new Step(true, 0, null), null));
    prim("GbjToolsInterface", "stepOverInProcess:inFrame:", "resumes a suspended process up to the next send in that frame or below it",
        (p, s, a) -> {
          Proc q = (Proc) a[0];
          int k = index(q, a[1]);
          return run(p, q, new Step(false, k, q.stack.get(k).home), null);
        });
    prim("GbjToolsInterface", "trimStackOf:toLevel:", "drops the frames above that level, which restarts (a recompiled method as its new version)",
        (p, s, a) -> {
          Proc q = (Proc) a[0];
          int k = index(q, a[1]);
          return run(p, q, new Step(false, k, null), new Frame.Restart(q.stack.get(k)));
        });
    category("breakpoints");
    prim("GbjToolsInterface", "setBreakIn:at:", "sets a breakpoint at the step point at or after a 0-based offset in the method's source",
        (p, s, a) -> {
          Meth m = (Meth) a[0];
          List<Integer> l = steps(m);
          int c = (int) (long) (Long) a[1] + 1, pos = -1;
          for (int step : l) if (step <= c && c <= end(m.source, step) + 1) pos = step;   // the send under the caret,
          for (int step : l) if (pos < 0 && step >= c) pos = step;                         // else the next one, else the last
          if (pos < 0 && !l.isEmpty()) pos = l.get(l.size() - 1);
          if (pos < 0) throw new Fail(E_ARGCLASS, m + " has no step points");
          for (Break b : breaks) if (b.sess == p.sess && b.meth == m && b.pos == pos) { b.enabled = true; return s; }
          breaks.add(new Break(p.sess, m, pos));
          return s;
        });
    prim("GbjToolsInterface", "breakpointInfo", "9 elements per breakpoint of the session",
        (p, s, a) -> breakpointInfo(p));
    prim("GbjToolsInterface", "removeAllBreaks", (p, s, a) -> { breaks.removeIf(b -> b.sess == p.sess); return s; });
    prim("GbjToolsInterface", "enableAllBreaks", (p, s, a) -> { for (Break b : breaks) if (b.sess == p.sess) b.enabled = true; return s; });
    prim("GbjToolsInterface", "disableAllBreaks", (p, s, a) -> { for (Break b : breaks) if (b.sess == p.sess) b.enabled = false; return s; });
    prim("GbjToolsInterface", "removeBreakpoint:inMethod:", (p, s, a) -> { breaks.remove(find(p, a[0], a[1])); return s; });
    prim("GbjToolsInterface", "enableBreakpoint:inMethod:", (p, s, a) -> { find(p, a[0], a[1]).enabled = true; return s; });
    prim("GbjToolsInterface", "disableBreakpoint:inMethod:", (p, s, a) -> { find(p, a[0], a[1]).enabled = false; return s; });
  }
}
