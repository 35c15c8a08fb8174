// Stand-in for the object server: a block closure (ExecBlock) and its evaluation.
package standin;

public class Blk extends Obj {
  public final Compiler.BlockNode node;
  public final Frame outer;

  Blk(Compiler.BlockNode n, Frame outer) {
    super(Kernel.cls("ExecBlock"));
    node = n; this.outer = outer;
  }

  public int numArgs() {
    return node.nArgs;
  }

  public Object value(Proc p, Object... args) {
    if (args.length != node.nArgs)
      return Kernel.error(p, Kernel.E_ARGCOUNT, "wrong number of arguments to a block: expected " + node.nArgs + ", got " + args.length, this);
    Frame f = new Frame(p, outer.meth, this, outer.self, new Object[node.names.size()], outer);
    System.arraycopy(args, 0, f.v, 0, args.length);
    p.push(f);
    try {
      return node.run(f);
    } catch (Frame.Restart r) {
      if (r.frame != f) throw r;
      f.dead = true;
      p.pop(f);
      return value(p, args);
    } finally {
      f.dead = true;
      p.pop(f);
    }
  }
}
