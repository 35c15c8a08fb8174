// Stand-in for the object server: one server object. Its class, its named instance variables and
// a Java body holding its indexed or hashed contents (see Cls.kind); the oop names it to clients.
package standin;

import java.util.concurrent.atomic.AtomicLong;

public class Obj {
  static final AtomicLong next = new AtomicLong(16);
  static final Object[] NONE = new Object[0];

  public Cls cls;
  public Object[] iv;
  public Object body;
  public final long oop = next.getAndIncrement() * 8;
  public final long created = System.currentTimeMillis();

  public Obj(Cls c) {
    cls = c;
    int n = c == null ? 0 : c.ivCount();
    iv = n == 0 ? NONE : new Object[n];
    Sess s = Sess.current();
    if (s != null) s.count[Sess.CREATED]++;
  }

  public Obj(Cls c, Object body) {
    this(c);
    this.body = body;
  }

  public String toString() {
    return Kernel.printString(null, this);
  }
}
