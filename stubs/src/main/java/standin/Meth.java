// Stand-in for the object server: a compiled method (GsNMethod) with its source text, category
// and either a parse tree or a Java primitive.
package standin;

public class Meth extends Obj {
  /** A method implemented in Java. */
  public interface Prim {
    Object call(Proc p, Object self, Object[] a);
  }

  public final String selector;
  public final Cls inClass;
  public String source;
  public String category;
  public final Compiler.MethodNode node;
  public final Prim prim;

  public Meth(Cls c, String sel, String src, String cat, Compiler.MethodNode n, Prim p) {
    super(Kernel.cls("GsNMethod"));
    inClass = c; selector = sel; source = src; category = cat; node = n; prim = p;
  }

  public Object invoke(Proc p, Object self, Object[] args) {
    if (prim != null) {
      try {
        return prim.call(p, self, args);
      } catch (Kernel.Fail f) {
        return Kernel.error(p, f.number, f.getMessage(), self);
      } catch (ClassCastException | IndexOutOfBoundsException | NullPointerException e) {
        return Kernel.error(p, Kernel.E_ARGCLASS, "primitive " + this + " failed: an argument or the receiver has the wrong class or size", self);
      }
    }
    Frame f = new Frame(p, this, null, self, new Object[node.nVars], null);
    System.arraycopy(args, 0, f.v, 0, args.length);
    p.push(f);
    try {
      Object r = node.run(f);
      return r == Compiler.NORET ? self : r;
    } catch (Frame.Ret r) {
      if (r.home != f) throw r;
      return r.value;
    } catch (Frame.Restart r) {
      if (r.frame != f) throw r;
      f.dead = true;
      p.pop(f);
      return inClass.methods.getOrDefault(selector, this).invoke(p, self, args);   // a recompiled method restarts as its new version
    } finally {
      f.dead = true;
      p.pop(f);
    }
  }

  public String toString() {
    return inClass.name() + ">>" + selector;
  }
}
