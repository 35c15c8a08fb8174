// Stand-in for the object server: a server process (GsProcess). Each execute or perform runs as
// one on its own Java thread; an unhandled error suspends it until it is resumed or terminated.
// It keeps its explicit stack of frames and its active exception handlers.
package standin;

import java.util.ArrayList;
import java.util.function.Supplier;

public class Proc extends Obj {
  /** Called before each message send; debugger support (stepping, breakpoints) may set it. */
  public interface Hook {
    void step(Proc p, Frame f);
  }
  public static volatile Hook hook;

  public static final int RUNNING = 0, SUSPENDED = 1, DONE = 2, TERMINATED = 3;

  public final Sess sess;
  public final ArrayList<Frame> stack = new ArrayList<>();
  public final ArrayList<Handler> handlers = new ArrayList<>();
  final ArrayList<int[]> busy = new ArrayList<>();   // index ranges of handlers not eligible while a handler runs
  public volatile int state = RUNNING;
  public Object result;                   // when DONE
  public Obj error;                       // the exception that suspended it
  Object resumeValue;
  String resumeError;                     // resume by signalling this error text instead
  boolean terminate;
  RuntimeException resumeThrow;           // resume by throwing this (Frame.Restart)
  Thread thread;

  /** An active on:do: */
  public static class Handler {
    final Object exClass;
    final Blk block;
    Handler(Object c, Blk b) { exClass = c; block = b; }
  }

  /** Leaves an on:do: with a value. */
  static class Unwind extends RuntimeException {
    final Handler h; final Object value;
    Unwind(Handler h, Object v) { super(null, null, false, false); this.h = h; value = v; }
  }

  /** Resumes the signal of ex with a value. */
  static class Resume extends RuntimeException {
    final Obj ex; final Object value;
    Resume(Obj e, Object v) { super(null, null, false, false); ex = e; value = v; }
  }

  /** Ends a terminated process (unwinding ensure: blocks). */
  static class Term extends java.lang.Error {
    Term() { super(null, null, false, false); }
  }

  static final ThreadLocal<Proc> CURRENT = new ThreadLocal<>();

  /** The process running on this thread. */
  public static Proc current() {
    return CURRENT.get();
  }

  public Proc(Sess s) {
    super(Kernel.cls("GsProcess"));
    sess = s;
  }

  public void push(Frame f) {
    stack.add(f);
    if (stack.size() > 10000) {
      stack.remove(stack.size() - 1);
      Kernel.error(this, Kernel.E_STACK, "stack overflow", null);
    }
  }

  public void pop(Frame f) {
    int k = stack.lastIndexOf(f);
    if (k >= 0) while (stack.size() > k) stack.remove(stack.size() - 1);
  }

  /** Starts body on a new thread. */
  public Proc start(Supplier<Object> body) {
    thread = new Thread(null, () -> {
      Sess.CUR.set(sess);
      CURRENT.set(this);
      Object r = null;
      int end = DONE;
      try {
        r = body.get();
      } catch (Term t) {
        end = TERMINATED;
      } catch (Frame.Ret | Unwind | Resume x) {
        r = null;
      } catch (StackOverflowError so) {
        try {
          Kernel.error(this, Kernel.E_STACK, "stack overflow", null);
        } catch (Term t2) {
          end = TERMINATED;
        }
      } catch (Throwable t) {
        t.printStackTrace();
        try {
          Kernel.error(this, Kernel.E_INTERNAL, "stand-in internal error: " + t, null);
        } catch (Term t2) {
          end = TERMINATED;
        }
      }
      synchronized (this) {
        result = r;
        state = end;
        notifyAll();
      }
    }, "server process " + oop, 1L << 28);
    thread.setDaemon(true);
    thread.start();
    return this;
  }

  /** Suspends this (the running) process with an error; answers the value it is resumed with. */
  public Object suspend(Obj err) {
    Object v = suspendRaw(err);
    return resumeError != null ? Kernel.error(this, Kernel.E_CLIENT, resumeError, null) : v;
  }

  /** Suspends with an error; answers the resume value, leaving resumeError set if resumed with an error text. */
  Object suspendRaw(Obj err) {
    synchronized (this) {
      error = err;
      resumeError = null;
      state = SUSPENDED;
      notifyAll();
      while (state == SUSPENDED) {
        try { wait(); } catch (InterruptedException ie) { }
      }
      if (terminate) throw new Term();
      if (resumeThrow != null) { RuntimeException x = resumeThrow; resumeThrow = null; throw x; }
      return resumeValue;
    }
  }

  /** Resumes a suspended process: its error answers v (or signals errorText when not null). */
  public synchronized void resume(Object v, String errorText) {
    if (state != SUSPENDED) return;
    resumeValue = v;
    resumeError = errorText;
    error = null;
    state = RUNNING;
    notifyAll();
  }

  /** Resumes a suspended process by throwing x where it stopped. */
  public synchronized void resumeThrowing(RuntimeException x) {
    resumeThrow = x;
    resume(null, null);
  }

  /**
   * Only a suspended process is ended here; a running one is left as it is and keeps running,
   * whereas terminate on the server's GsProcess ends a running process as well.
   */
  public synchronized void terminate() {
    if (state == SUSPENDED) {
      terminate = true;
      state = RUNNING;
      notifyAll();
    }
  }

  /** Waits until the process is no longer running: DONE, SUSPENDED or TERMINATED. */
  public synchronized int await() {
    while (state == RUNNING) {
      try { wait(); } catch (InterruptedException ie) { }
    }
    return state;
  }

  // ---------------------------------------------------------------- exceptions
  /** Signals exception ex, searching handlers below index from. */
  public Object signal(Obj ex, int from) {
    Kernel.ExInfo info = Kernel.exInfo(ex);
    search:
    for (int k = Math.min(from, handlers.size()) - 1; k >= 0; k--) {
      for (int[] r : busy) if (k >= r[0] && k < r[1]) continue search;
      Handler h = handlers.get(k);
      if (!Kernel.handles(this, h.exClass, ex)) continue;
      info.handler = h;
      info.index = k;
      int[] range = {k, handlers.size()};
      busy.add(range);
      Object v;
      try {
        v = h.block.numArgs() == 0 ? h.block.value(this) : h.block.value(this, ex);
      } catch (Resume r) {
        if (r.ex != ex) throw r;
        return r.value;
      } finally {
        busy.remove(range);
      }
      throw new Unwind(h, v);
    }
    return unhandled(ex);
  }

  Object unhandled(Obj ex) {
    Kernel.ExInfo info = Kernel.exInfo(ex);
    Blk b = sess.numberHandlers.get(info.number);
    if (b != null) {
      Object[] args = {ex, Kernel.global("GemStoneError"), (long) info.number, info.args};
      return b.value(this, java.util.Arrays.copyOf(args, b.numArgs()));
    }
    sess.count[Sess.ERRORS]++;
    return suspend(ex);
  }

  /** Evaluates an on:do: */
  public Object onDo(Blk body, Object exClass, Blk handler) {
    Handler h = new Handler(exClass, handler);
    int k = handlers.size();
    handlers.add(h);
    try {
      return body.value(this);
    } catch (Unwind u) {
      if (u.h != h) throw u;
      return u.value;
    } finally {
      while (handlers.size() > k) handlers.remove(handlers.size() - 1);
    }
  }

  public String toString() {
    return "aGsProcess";
  }
}
