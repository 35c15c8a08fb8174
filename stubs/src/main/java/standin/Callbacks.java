// Stand-in for the object server: client forwarders. A message to a forwarder suspends the process
// with error 2336 until the client answers through _continue; a message from another session's
// process waits until the forwarder's own session polls (GbjGciInterface poll).
package standin;

import static standin.Kernel.*;

import java.util.ArrayList;
import java.util.Arrays;

class Callbacks {
  static Object forward(Proc p, Obj fwd, String sel, Object[] args) {
    int owner = (int) (long) (Long) fwd.iv[1];
    if (owner != p.sess.id) {
      Sess t = Sess.sessions[owner];
      if (t == null) return error(p, E_CLIENT, "the client of this forwarder has logged out", fwd);
      Object[] call = {fwd, sel, args, null, null, false};   // forwarder, selector, args, answer, error text, done
      synchronized (t.calls) { t.calls.add(call); }
      synchronized (call) {
        while (!(Boolean) call[5]) {
          try { call.wait(); } catch (InterruptedException e) { }
        }
      }
      return call[4] != null ? error(p, E_CLIENT, (String) call[4], fwd) : call[3];
    }
    Object v = ask(p, fwd, sel, args);
    return p.resumeError != null ? error(p, E_CLIENT, p.resumeError, fwd) : v;
  }

  /** Suspends p with error 2336 until the client answers (p.resumeError holds a Java error text). */
  static Object ask(Proc p, Obj fwd, String sel, Object[] args) {
    p.sess.count[Sess.CALLBACKS]++;
    Obj ex = newInstance(cls("Error"), 0);   // not signalled: no handler may take it, the client answers it
    ExInfo info = exInfo(ex);
    info.number = E_FORWARDER;
    info.text = "message #" + sel + " sent to client object " + fwd.iv[0];
    info.args = array(new ArrayList<>(Arrays.asList(fwd, fwd.iv[0], str(sel), array(new ArrayList<>(Arrays.asList(args))))));
    return p.suspendRaw(ex);
  }

  /** Delivers the messages other sessions sent to this session's forwarders; answers how many. */
  static Object poll(Proc p) {
    long n = 0;
    while (true) {
      Object[] call;
      synchronized (p.sess.calls) { call = p.sess.calls.poll(); }
      if (call == null) return n;
      n++;
      Object r = ask(p, (Obj) call[0], (String) call[1], (Object[]) call[2]);
      synchronized (call) {
        call[3] = r;
        call[4] = p.resumeError;
        call[5] = true;
        call.notifyAll();
      }
    }
  }
}
