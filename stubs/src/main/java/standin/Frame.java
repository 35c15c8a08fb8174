// Stand-in for the object server: one activation (of a method or a block) of a server process,
// with its receiver, its arguments and temporaries, and its current position in the source.
package standin;

public class Frame {
  public final Proc proc;
  public final Meth meth;        // the method (for a block: its home method, null for a doit)
  public final Blk blk;          // the block, or null
  public final Object self;
  public final Object[] v;       // arguments, then temporaries
  public final Frame outer;      // lexically enclosing activation (blocks)
  public final Frame home;       // the method activation a ^ returns from
  public Compiler.MethodNode code; // the parse tree of the method or doit
  public int pos;                // 1-based source offset of the send being made
  public boolean dead;

  public Frame(Proc p, Meth m, Blk b, Object self, Object[] v, Frame outer) {
    proc = p; meth = m; blk = b; this.self = self; this.v = v; this.outer = outer;
    home = outer == null ? this : outer.home;
    code = outer == null ? (m == null ? null : m.node) : outer.code;
  }

  /** The names of v's slots, from the parse tree. */
  public java.util.List<String> varNames() {
    return blk != null ? blk.node.names : code.names;
  }

  /** A non-local return (^ inside a block) to home. */
  public static class Ret extends RuntimeException {
    final Frame home;
    final Object value;
    Ret(Frame h, Object v) { super(null, null, false, false); home = h; value = v; }
  }

  /** Unwinds the process to this activation, which then runs again from its start (the debugger's trim). */
  public static class Restart extends RuntimeException {
    final Frame frame;
    public Restart(Frame f) { super(null, null, false, false); frame = f; }
  }
}
