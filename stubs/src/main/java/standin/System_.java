// Stand-in for the object server: the session-level classes System, GsCurrentSession,
// UserProfile and GbjGciInterface (transactions, locks, session descriptions, signals between
// sessions, names, stub mapping support, client forwarders).
package standin;

import static standin.Kernel.*;
import static standin.Prims.*;

import java.util.ArrayList;
import java.util.List;

class System_ {
  static String host() {
    try {
      return java.net.InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }

  static void install() {
    category("transactions");
    prim("System class", "beginTransaction", (p, s, a) -> { p.sess.beginTransaction(); return s; });
    prim("System class", "commitTransaction", (p, s, a) -> {
      if (!p.sess.inTxn) return error(p, E_TXN, "commit outside a transaction (mode " + p.sess.mode + ")", s);
      return bool(p.sess.commit());
    });
    prim("System class", "commitAndReleaseLocks", (p, s, a) -> {
      if (!p.sess.inTxn) return error(p, E_TXN, "commit outside a transaction (mode " + p.sess.mode + ")", s);
      boolean ok = p.sess.commit();
      if (ok) releaseLocks(p.sess);
      return bool(ok);
    });
    prim("System class", "abortTransaction", (p, s, a) -> { p.sess.abort(); return s; });
    prim("System class", "inTransaction", (p, s, a) -> bool(p.sess.inTxn));
    prim("System class", "transactionMode", (p, s, a) -> sym(p.sess.mode));
    prim("System class", "transactionMode:", (p, s, a) -> {
      String m = txt(a[0]);
      if (!List.of("manualBegin", "autoBegin", "transactionless").contains(m)) return error(p, E_TXN, "unknown transaction mode " + m, a[0]);
      p.sess.setMode(m);
      return s;
    });
    prim("System class", "transactionConflicts", "answers a Dictionary: #result (#success or #failure) and the #conflicts, objects this session wrote that another committed", (p, s, a) -> {
      Obj d = newInstance(cls("Dictionary"), 0);
      dictPut(d, sym("result"), sym(p.sess.conflicts.isEmpty() ? "success" : "failure"));
      if (!p.sess.conflicts.isEmpty()) dictPut(d, sym("conflicts"), array(new ArrayList<>(p.sess.conflicts)));
      return d;
    });
    // This stub does nothing and only answers the receiver; in GemStone this enables the session
    // to receive the error that is signalled when the stone asks it to abort its transaction.
    prim("System class", "enableSignaledAbortError", (p, s, a) -> s);
    category("locks");
    for (String k : new String[]{"read", "write", "exclusive", "remove"}) {
      String kind = k.equals("remove") ? null : k;
      prim("System class", k + "Lock:", (p, s, a) -> { lock(p, a[0], kind); return s; });
      prim("System class", k + "LockAll:", (p, s, a) -> { for (Object e : elems(a[0])) lock(p, e, kind); return s; });
    }
    category("session");
    prim("System class", "session", (p, s, a) -> (long) p.sess.id);
    prim("System class", "currentSessions", (p, s, a) -> {
      List<Object> l = new ArrayList<>();
      for (Sess t : Sess.sessions) if (t != null) l.add((long) t.id);
      return array(l);
    });
    // Both host fields get this machine's name from host(), and every other field is nil. GemStone
    // fills the other fields of the description as well, such as the session's user profile.
    prim("System class", "descriptionOfSession:", "answers an Array: 3 gem host, 11 client host", (p, s, a) -> {
      Sess t = Sess.sessions[(int) lng(a[0])];
      if (t == null) return error(p, E_NOTFOUND, "no session " + a[0], a[0]);
      List<Object> l = new ArrayList<>(java.util.Collections.nCopies(12, null));
      l.set(2, str(host()));
      l.set(10, str(host()));
      return array(l);
    });
    prim("System class", "myUserProfile", (p, s, a) -> p.sess.profile);
    prim("System class", "stoneName", (p, s, a) -> str(Natives.stoneName()));
    category("signals");
    prim("System class", "sendSignal:message:toSession:", "queues a signal (number and text) for another session", (p, s, a) -> {
      Sess t = Sess.sessions[(int) lng(a[2])];
      if (t == null) return error(p, E_NOTFOUND, "no session " + a[2], a[2]);
      Obj sig = array(new ArrayList<>(List.of((long) p.sess.id, lng(a[0]), str(displayString(p, a[1])))));
      synchronized (t.signals) { t.signals.add(sig); }
      p.sess.count[Sess.SIGNALS]++;
      return s;
    });
    prim("System class", "_signalFromGemStoneSession", "answers nil, or the oldest signal: #(fromSession number message)", (p, s, a) -> {
      synchronized (p.sess.signals) { return p.sess.signals.poll(); }
    });
    category("accessing");
    prim("GsCurrentSession class", "currentSession", (p, s, a) -> {
      Obj c = newInstance(cls("GsCurrentSession"), 0);
      c.iv[0] = (long) p.sess.id;
      return c;
    });
    prim("GsCurrentSession", "objectNamed:", (p, s, a) -> {
      for (Obj d : p.sess.symbolList()) {
        Object v = dictAt(d, sym(txt(a[0])), NOTFOUND);
        if (v != NOTFOUND) return v;
      }
      return null;
    });
    prim("GsCurrentSession", "symbolList", (p, s, a) -> p.sess.profile.iv[2]);
    prim("UserProfile", "userId", (p, s, a) -> o(s).iv[0]);
    prim("UserProfile", "nativeLanguage", (p, s, a) -> o(s).iv[1]);
    prim("UserProfile", "symbolList", (p, s, a) -> o(s).iv[2]);
    prim("GbjGciInterface class", "allSubclassOopsFor:", "answers the class history oops of aClass and of all its subclasses", (p, s, a) -> {
      List<Object> l = new ArrayList<>();
      if (a[0] instanceof Cls) {
        List<Cls> all = new ArrayList<>(List.of((Cls) a[0]));
        ((Cls) a[0]).allSubclassesInto(all);
        for (Cls c : all) l.add(oopOf(null, c.history));
      }
      return array(l);
    });
    prim("GbjGciInterface class", "verbose:", (p, s, a) -> { p.sess.verbose = Boolean.TRUE.equals(a[0]); return s; });
    prim("GbjGciInterface class", "poll", "delivers what waits for this session's client: messages from other sessions to its client forwarders",
        (p, s, a) -> Callbacks.poll(p));
    prim("GbjGciInterface class", "clientForwarder:", "answers a forwarder to the client's object with this id", (p, s, a) -> {
      Obj f = newInstance(cls("ClientForwarder"), 0);
      f.iv[0] = lng(a[0]);
      f.iv[1] = (long) p.sess.id;
      return f;
    });
  }
}
