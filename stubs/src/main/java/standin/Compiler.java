// Stand-in for the object server: the Smalltalk compiler. It parses method and doit sources into
// parse trees whose nodes evaluate themselves; compile errors carry a number and a 1-based offset.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Compiler {
  public static final Object NORET = new Object();

  /** A compile error: its number (1xxx, see Kernel.MESSAGES) and source offset. */
  public static class Error extends RuntimeException {
    public final int number, pos;
    Error(int n, int pos, String msg) { super(msg); number = n; this.pos = pos; }
  }

  // ---------------------------------------------------------------- lexer
  static final int ID = 0, KW = 1, BIN = 2, NUM = 3, STR = 4, SYM = 5, CHR = 6, ASSIGN = 7, SPECIAL = 8, EOF = 9, ARR = 10, BARR = 11;

  static class Tok {
    int type, pos, end;
    String text;
    Object value;
    public String toString() { return text; }
  }

  final String src;
  final List<Tok> toks = new ArrayList<>();
  int i;                        // index of the current token
  final Cls cls;                // class the code is compiled in (instance variables, class variables)
  final List<Obj> symbolList;   // dictionaries searched for globals
  Scope scope;
  final List<Integer> steps = new ArrayList<>();   // the offsets of the sends (step points)

  Compiler(String src, Cls cls, List<Obj> symbolList) {
    this.src = src; this.cls = cls; this.symbolList = symbolList;
    lex();
  }

  Error err(int n, int pos) {
    return new Error(n, pos, Kernel.MESSAGES.get(n));
  }

  void lex() {
    int p = 0, n = src.length();
    while (true) {
      while (p < n && (Character.isWhitespace(src.charAt(p)) || src.charAt(p) == '"')) {
        if (src.charAt(p) == '"') {
          int e = src.indexOf('"', p + 1);
          if (e < 0) throw err(1005, p + 1);
          p = e + 1;
        } else p++;
      }
      Tok t = new Tok();
      t.pos = p + 1;
      toks.add(t);
      if (p >= n) { t.type = EOF; t.text = "<end>"; t.end = p; return; }
      char c = src.charAt(p);
      int s = p;
      if (Character.isLetter(c) || c == '_') {
        while (p < n && (Character.isLetterOrDigit(src.charAt(p)) || src.charAt(p) == '_')) p++;
        if (p < n && src.charAt(p) == ':' && (p + 1 >= n || src.charAt(p + 1) != '=')) { p++; t.type = KW; }
        else t.type = ID;
        t.text = src.substring(s, p);
      } else if (Character.isDigit(c)) {
        p = number(t, p);
      } else if (c == '\'') {
        StringBuilder b = new StringBuilder();
        p = string(b, p);
        t.type = STR; t.value = b.toString(); t.text = "'";
      } else if (c == '$') {
        if (p + 1 >= n) throw err(1012, p + 1);
        t.type = CHR; t.value = src.charAt(p + 1); p += 2; t.text = "$";
      } else if (c == '#') {
        p++;
        if (p < n && src.charAt(p) == '(') { t.type = ARR; p++; }
        else if (p < n && src.charAt(p) == '[') { t.type = BARR; p++; }
        else if (p < n && src.charAt(p) == '\'') { StringBuilder b = new StringBuilder(); p = string(b, p); t.type = SYM; t.value = b.toString(); }
        else if (p < n && (Character.isLetter(src.charAt(p)) || src.charAt(p) == '_')) {
          int q = p;
          while (p < n && (Character.isLetterOrDigit(src.charAt(p)) || src.charAt(p) == '_' || src.charAt(p) == ':')) p++;
          t.type = SYM; t.value = src.substring(q, p);
        } else if (p < n && isBin(src.charAt(p))) {
          int q = p;
          while (p < n && isBin(src.charAt(p))) p++;
          t.type = SYM; t.value = src.substring(q, p);
        } else throw err(1012, s + 1);
        t.text = "#";
      } else if (c == ':' && p + 1 < n && src.charAt(p + 1) == '=') {
        t.type = ASSIGN; t.text = ":="; p += 2;
      } else if ("()[]{}.;^:".indexOf(c) >= 0) {
        t.type = SPECIAL; t.text = String.valueOf(c); p++;
      } else if (isBin(c)) {
        while (p < n && isBin(src.charAt(p)) && !(p > s && src.charAt(p) == '-')) p++;
        t.type = BIN; t.text = src.substring(s, p);
      } else throw err(1001, p + 1);
      t.end = p;
    }
  }

  static boolean isBin(char c) {
    return "+-*/\\<>=~@%|&?,".indexOf(c) >= 0;
  }

  int string(StringBuilder b, int p) {
    int n = src.length(), s = p;
    p++;
    while (true) {
      if (p >= n) throw err(1005, s + 1);
      char c = src.charAt(p);
      if (c == '\'') {
        if (p + 1 < n && src.charAt(p + 1) == '\'') { b.append('\''); p += 2; continue; }
        return p + 1;
      }
      b.append(c); p++;
    }
  }

  int number(Tok t, int p) {
    int n = src.length(), s = p;
    while (p < n && Character.isDigit(src.charAt(p))) p++;
    t.type = NUM;
    if (p < n && src.charAt(p) == 'r') {
      int radix = Integer.parseInt(src.substring(s, p));
      int q = ++p;
      while (p < n && Character.digit(src.charAt(p), radix) >= 0) p++;
      t.value = Kernel.norm(new java.math.BigInteger(src.substring(q, p), radix));
    } else {
      boolean flt = false;
      if (p + 1 < n && src.charAt(p) == '.' && Character.isDigit(src.charAt(p + 1))) {
        flt = true; p++;
        while (p < n && Character.isDigit(src.charAt(p))) p++;
      }
      int mant = p;
      // Only e and d exponents are read, so a ScaledDecimal literal such as 1.5s2 lexes here as
      // 1.5 followed by the unary message s2, whereas GemStone compiles it as one ScaledDecimal
      // literal.
      if (p < n && (src.charAt(p) == 'e' || src.charAt(p) == 'd')) {
        int q = p + 1;
        if (q < n && src.charAt(q) == '-') q++;
        if (q < n && Character.isDigit(src.charAt(q))) {
          p = q;
          while (p < n && Character.isDigit(src.charAt(p))) p++;
        }
      }
      String num = src.substring(s, mant), exp = p > mant ? src.substring(mant + 1, p) : null;
      if (flt || (exp != null && exp.startsWith("-"))) t.value = Double.parseDouble(num + (exp == null ? "" : "e" + exp));
      else {
        java.math.BigInteger v = new java.math.BigInteger(num);
        if (exp != null) v = v.multiply(java.math.BigInteger.TEN.pow(Integer.parseInt(exp)));
        t.value = Kernel.norm(v);
      }
    }
    t.text = src.substring(s, p);
    return p;
  }

  // ---------------------------------------------------------------- parser helpers
  Tok tok() { return toks.get(i); }
  Tok peek(int k) { return toks.get(Math.min(i + k, toks.size() - 1)); }
  boolean is(int type, String text) { Tok t = tok(); return t.type == type && (text == null || text.equals(t.text)); }
  boolean isSp(String s) { return is(SPECIAL, s); }
  Tok next() { return toks.get(i++); }
  void expect(String s, int errNo) { if (!isSp(s)) throw err(errNo, tok().pos); i++; }

  static class Scope {
    final Scope outer;
    final List<String> names = new ArrayList<>();
    Scope(Scope o) { outer = o; }
  }

  // ---------------------------------------------------------------- parse trees
  public abstract static class Node {
    public int pos;
    public abstract Object ev(Frame f);
  }

  static class Lit extends Node {
    final Object v;
    Lit(Object v) { this.v = v; }
    public Object ev(Frame f) { return v; }
  }

  static final int SELF = 0, NIL = 1, TRUE = 2, FALSE = 3, CONTEXT = 4, TEMP = 5, IVAR = 6, GLOBAL = 7, CLASSVAR = 8;

  static class Var extends Node {
    final int kind, depth, idx;
    final String name;
    final Obj dict;    // GLOBAL: its dictionary
    final Cls owner;   // CLASSVAR: the class defining it
    Var(int kind, String name, int depth, int idx, Obj dict, Cls owner) {
      this.kind = kind; this.name = name; this.depth = depth; this.idx = idx; this.dict = dict; this.owner = owner;
    }
    public Object ev(Frame f) {
      switch (kind) {
        case SELF: return f.self;
        case NIL: return null;
        case TRUE: return Boolean.TRUE;
        case FALSE: return Boolean.FALSE;
        case CONTEXT: return f.proc;
        case TEMP: { Frame g = f; for (int d = depth; d > 0; d--) g = g.outer; return g.v[idx]; }
        case IVAR: return ((Obj) f.self).iv[idx];
        case GLOBAL: return Kernel.dictAt(dict, Kernel.sym(name), null);
        default: return owner.classVars.get(name);
      }
    }
    void set(Frame f, Object val) {
      switch (kind) {
        case TEMP: { Frame g = f; for (int d = depth; d > 0; d--) g = g.outer; g.v[idx] = val; return; }
        case IVAR: Sess.touch((Obj) f.self); ((Obj) f.self).iv[idx] = val; return;
        case GLOBAL: Kernel.dictPut(dict, Kernel.sym(name), val); return;
        default: owner.classVars.put(name, val);
      }
    }
  }

  static class Assign extends Node {
    final Var var; final Node value;
    Assign(Var v, Node e) { var = v; value = e; }
    public Object ev(Frame f) { Object x = value.ev(f); var.set(f, x); return x; }
  }

  static class Send extends Node {
    final Node rcv; final String sel; final Node[] args; final boolean sup;
    Send(Node r, String s, Node[] a, boolean sup) { rcv = r; sel = s; args = a; this.sup = sup; }
    public Object ev(Frame f) { return send(f, rcv.ev(f)); }
    Object send(Frame f, Object r) {
      Object[] a = new Object[args.length];
      for (int k = 0; k < a.length; k++) a[k] = args[k].ev(f);
      f.pos = pos;
      if (Proc.hook != null) Proc.hook.step(f.proc, f);
      Cls start = null;
      if (sup) {
        Cls c = f.meth == null ? Kernel.classOf(f.self) : f.meth.inClass;
        start = c.superclass;
      }
      return Kernel.send(f.proc, r, sel, a, start, sup);
    }
  }

  static class Cascade extends Node {
    final Node rcv; final Send[] msgs;
    Cascade(Node r, Send[] m) { rcv = r; msgs = m; }
    public Object ev(Frame f) {
      Object r = rcv.ev(f), last = null;
      for (int k = 0; k < msgs.length; k++) last = k == 0 ? msgs[0].send(f, r) : part(msgs[k], f, r);
      return last;
    }
    // a cascade part: its innermost message has no receiver node and goes to r
    static Object part(Send s, Frame f, Object r) {
      return s.send(f, s.rcv == null ? r : s.rcv instanceof Send ? part((Send) s.rcv, f, r) : s.rcv.ev(f));
    }
  }

  static class Return extends Node {
    final Node e;
    Return(Node e) { this.e = e; }
    public Object ev(Frame f) {
      Object v = e.ev(f);
      if (f.home.dead) return Kernel.error(f.proc, Kernel.E_CANNOTRETURN, "cannot return: the home context of the block has returned", v);
      throw new Frame.Ret(f.home, v);
    }
  }

  static class Brace extends Node {
    final Node[] items;
    Brace(Node[] n) { items = n; }
    public Object ev(Frame f) {
      ArrayList<Object> l = new ArrayList<>();
      for (Node n : items) l.add(n.ev(f));
      return new Obj(Kernel.cls("Array"), l);
    }
  }

  public static class BlockNode extends Node {
    public int nArgs;
    public List<String> names;
    Node[] stmts;
    public Object ev(Frame f) { return new Blk(this, f); }
    Object run(Frame f) {
      Object last = null;
      for (Node s : stmts) last = s.ev(f);
      return last;
    }
  }

  public static class MethodNode {
    public String selector, source;
    public List<String> names;   // arguments, then temporaries
    public List<Integer> steps;  // offsets of its sends, where it can stop (debugger)
    public int nArgs, nVars;
    Node[] stmts;
    boolean doit;
    Object run(Frame f) {
      Object last = null;
      for (Node s : stmts) {
        if (s instanceof Return) return end(f, ((Return) s).e.ev(f));
        last = s.ev(f);
      }
      return end(f, doit ? last : NORET);
    }
    /** The process's outermost frame passes the hook once more at its end (pos past the source). */
    Object end(Frame f, Object r) {
      if (Proc.hook != null && f.proc.stack.size() == 1) {
        f.pos = source.length() + 1;
        Proc.hook.step(f.proc, f);
      }
      return r;
    }
  }

  // ---------------------------------------------------------------- grammar
  /** Parses a method source: pattern, temporaries, statements. */
  public static MethodNode method(String src, Cls cls, List<Obj> symbolList) {
    Compiler c = new Compiler(src, cls, symbolList);
    MethodNode m = new MethodNode();
    c.scope = new Scope(null);
    Tok t = c.tok();
    if (t.type == ID) { m.selector = t.text; c.i++; }
    else if (t.type == BIN) { m.selector = t.text; c.i++; c.argName(); }
    else if (t.type == KW) {
      StringBuilder b = new StringBuilder();
      while (c.tok().type == KW) { b.append(c.next().text); c.argName(); }
      m.selector = b.toString();
    } else throw c.err(1007, t.pos);
    m.nArgs = c.scope.names.size();
    c.body(m);
    return m;
  }

  /** Parses a doit: temporaries and statements, answering the value of the last statement. */
  public static MethodNode doit(String src, Cls cls, List<Obj> symbolList) {
    Compiler c = new Compiler(src, cls, symbolList);
    MethodNode m = new MethodNode();
    c.scope = new Scope(null);
    m.doit = true;
    m.selector = "doit";
    c.body(m);
    return m;
  }

  void argName() {
    if (tok().type != ID) throw err(1009, tok().pos);
    scope.names.add(next().text);
  }

  void body(MethodNode m) {
    temps();
    if (is(BIN, "<")) {   // a primitive pragma: shown by browsers, ignored here
      while (!is(BIN, ">") && tok().type != EOF) i++;
      if (tok().type != EOF) i++;
    }
    m.stmts = statements();
    if (tok().type != EOF) throw err(1010, tok().pos);
    m.names = scope.names;
    m.nVars = scope.names.size();
    m.source = src;
    m.steps = steps;
  }

  void temps() {
    if (is(BIN, "||")) { i++; return; }
    if (!is(BIN, "|")) return;
    i++;
    while (tok().type == ID) scope.names.add(next().text);
    if (!is(BIN, "|")) throw err(1009, tok().pos);
    i++;
  }

  Node[] statements() {
    List<Node> l = new ArrayList<>();
    while (true) {
      while (isSp(".")) i++;
      if (tok().type == EOF || isSp("]") || isSp("}") || isSp(")")) break;
      if (isSp("^")) {
        int p = next().pos;
        Return r = new Return(expr());
        r.pos = p;
        l.add(r);
        while (isSp(".")) i++;
        break;
      }
      l.add(expr());
      if (!isSp(".")) break;
    }
    return l.toArray(new Node[0]);
  }

  Node expr() {
    if (tok().type == ID && peek(1).type == ASSIGN) {
      Tok t = next();
      i++;
      Var v = resolve(t.text, t.pos);
      // Method and block arguments resolve as TEMP just like temporaries, so this check lets code
      // assign to an argument, unlike GemStone's compiler, which refuses a store into an argument.
      if (v.kind != TEMP && v.kind != IVAR && v.kind != GLOBAL && v.kind != CLASSVAR) throw err(1008, t.pos);
      Assign a = new Assign(v, expr());
      a.pos = t.pos;
      return a;
    }
    Node r = primary();
    boolean sup = r instanceof Var && ((Var) r).name.equals("super");
    Node e = messages(r, sup);
    if (isSp(";")) {
      if (!(e instanceof Send)) throw err(1010, tok().pos);
      Send first = (Send) e;
      List<Send> msgs = new ArrayList<>();
      msgs.add(first);
      while (isSp(";")) {
        i++;
        Node m = messages(null, false);
        if (!(m instanceof Send)) throw err(1007, tok().pos);
        msgs.add((Send) m);
      }
      Cascade c = new Cascade(first.rcv, msgs.toArray(new Send[0]));
      c.pos = first.pos;
      return c;
    }
    return e;
  }

  /** Parses the messages sent to r (r null: the first message of a cascade part). */
  Node messages(Node r, boolean sup) {
    boolean first = true;
    while (tok().type == ID) {
      Tok t = next();
      r = mk(r, t.text, new Node[0], sup && first, t.pos);
      first = false;
    }
    while (tok().type == BIN) {
      Tok t = next();
      Node a = unaryChain(primary());
      r = mk(r, t.text, new Node[]{a}, sup && first, t.pos);
      first = false;
    }
    if (tok().type == KW) {
      StringBuilder sel = new StringBuilder();
      List<Node> args = new ArrayList<>();
      int p = tok().pos;
      while (tok().type == KW) {
        sel.append(next().text);
        Node a = binaryChain(unaryChain(primary()));
        args.add(a);
      }
      r = mk(r, sel.toString(), args.toArray(new Node[0]), sup && first, p);
    }
    return r;
  }

  Send mk(Node r, String sel, Node[] args, boolean sup, int pos) {
    Send s = new Send(r, sel, args, sup || r instanceof Var && ((Var) r).name.equals("super"));
    s.pos = pos;
    steps.add(pos);
    return s;
  }

  Node unaryChain(Node r) {
    while (tok().type == ID) { Tok t = next(); r = mk(r, t.text, new Node[0], false, t.pos); }
    return r;
  }

  Node binaryChain(Node r) {
    while (tok().type == BIN) { Tok t = next(); r = mk(r, t.text, new Node[]{unaryChain(primary())}, false, t.pos); }
    return r;
  }

  Node primary() {
    Tok t = tok();
    switch (t.type) {
      case ID: i++; return resolve(t.text, t.pos);
      case NUM: case STR: case SYM: case CHR: case ARR: case BARR: return new Lit(literal());
      case BIN:
        if (t.text.equals("-") && peek(1).type == NUM && peek(1).pos == t.pos + 1) {
          i++;
          return new Lit(Kernel.negated(literal()));
        }
        break;
      case SPECIAL:
        if (t.text.equals("(")) {
          i++;
          Node e = expr();
          expect(")", 1004);
          return e;
        }
        if (t.text.equals("[")) return block();
        if (t.text.equals("{")) {
          i++;
          Node[] items = statements();
          expect("}", 1011);
          Brace b = new Brace(items);
          b.pos = t.pos;
          return b;
        }
    }
    throw err(1002, t.pos);
  }

  Node block() {
    int p = next().pos;
    BlockNode b = new BlockNode();
    b.pos = p;
    scope = new Scope(scope);
    while (isSp(":")) {
      i++;
      while (tok().type == KW) scope.names.add(next().text.replace(":", ""));   // [:a:b | ...]: scanned as keywords
      argName();
    }
    b.nArgs = scope.names.size();
    if (b.nArgs > 0) {
      if (is(BIN, "||")) { toks.get(i).text = "|"; }   // [:a || t | ...]
      else if (is(BIN, "|")) i++;
      else if (!isSp("]")) throw err(1009, tok().pos);
    }
    temps();
    b.stmts = statements();
    expect("]", 1003);
    b.names = scope.names;
    scope = scope.outer;
    return b;
  }

  Object literal() {
    Tok t = next();
    switch (t.type) {
      case NUM: case CHR: return t.value;
      case STR: return Kernel.str((String) t.value);
      case SYM: return Kernel.sym((String) t.value);
      case ARR: {
        ArrayList<Object> l = new ArrayList<>();
        while (!isSp(")")) {
          Tok u = tok();
          if (u.type == EOF) throw err(1004, u.pos);
          if (u.type == ID) { i++; l.add(u.text.equals("nil") ? null : u.text.equals("true") ? Boolean.TRUE : u.text.equals("false") ? Boolean.FALSE : Kernel.sym(u.text)); }
          else if (u.type == KW) {
            StringBuilder b = new StringBuilder(next().text);
            while (tok().type == KW && tok().pos == toks.get(i - 1).end + 1) b.append(next().text);
            l.add(Kernel.sym(b.toString()));
          }
          else if (u.type == BIN) {
            if (u.text.equals("-") && peek(1).type == NUM) { i++; l.add(Kernel.negated(literal())); }
            else { i++; l.add(Kernel.sym(u.text)); }
          }
          else if (isSp("(")) { toks.get(i).type = ARR; l.add(literal()); }
          else if (isSp("[")) { toks.get(i).type = BARR; l.add(literal()); }
          else if (u.type == SPECIAL) throw err(1012, u.pos);
          else l.add(literal());
        }
        i++;
        return new Obj(Kernel.cls("Array"), l);
      }
      case BARR: {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        while (tok().type == NUM) b.write(((Number) next().value).intValue());
        expect("]", 1003);
        return new Obj(Kernel.cls("ByteArray"), b.toByteArray());
      }
    }
    throw err(1012, t.pos);
  }

  /** The number that is the whole source (with an optional minus sign). */
  Object literalNumber() {
    boolean neg = is(BIN, "-");
    if (neg) i++;
    if (tok().type != NUM) throw err(1012, tok().pos);
    Object v = next().value;
    if (tok().type != EOF) throw err(1010, tok().pos);
    return neg ? Kernel.negated(v) : v;
  }

  Var resolve(String n, int pos) {
    switch (n) {
      case "self": case "super": return new Var(SELF, n, 0, 0, null, null);
      case "nil": return new Var(NIL, n, 0, 0, null, null);
      case "true": return new Var(TRUE, n, 0, 0, null, null);
      case "false": return new Var(FALSE, n, 0, 0, null, null);
      case "thisContext": return new Var(CONTEXT, n, 0, 0, null, null);
    }
    int d = 0;
    for (Scope s = scope; s != null; s = s.outer, d++) {
      int k = s.names.lastIndexOf(n);
      if (k >= 0) return new Var(TEMP, n, d, k, null, null);
    }
    if (cls != null) {
      int k = cls.allInstVarNames().lastIndexOf(n);
      if (k >= 0) return new Var(IVAR, n, 0, k, null, null);
      Object owner = cls.classVarBinding(n);
      if (owner != null) return new Var(CLASSVAR, n, 0, 0, null, (Cls) owner);
    }
    if (symbolList != null) for (Obj dict : symbolList)
      if (Kernel.dictIncludesKey(dict, Kernel.sym(n))) return new Var(GLOBAL, n, 0, 0, dict, null);
    throw err(1006, pos);
  }
}
