// Stand-in for the object server: arithmetic of its numbers (SmallInteger and LargeInteger as Java
// Long and BigInteger, Float as Double).
package standin;

import java.math.BigInteger;

public class Num {
  static boolean isInt(Object o) {
    return o instanceof Long || o instanceof BigInteger;
  }

  static BigInteger big(Object o) {
    return o instanceof BigInteger ? (BigInteger) o : BigInteger.valueOf((Long) o);
  }

  static double dbl(Object o) {
    return ((Number) o).doubleValue();
  }

  static Object check(Proc p, Object b) {
    if (!(b instanceof Number)) throw new Kernel.Fail(Kernel.E_ARGCLASS, "expected a number, got " + Kernel.printString(null, b));
    return b;
  }

  public static Object arith(Proc p, String op, Object a, Object b) {
    check(p, b);
    if (isInt(a) && isInt(b)) {
      if (a instanceof Long && b instanceof Long) {
        long x = (Long) a, y = (Long) b;
        try {
          switch (op) {
            case "+": return Kernel.norm(BigInteger.valueOf(Math.addExact(x, y)));
            case "-": return Kernel.norm(BigInteger.valueOf(Math.subtractExact(x, y)));
            case "*": return Kernel.norm(BigInteger.valueOf(Math.multiplyExact(x, y)));
          }
        } catch (ArithmeticException overflow) { }
      }
      BigInteger x = big(a), y = big(b);
      switch (op) {
        case "+": return Kernel.norm(x.add(y));
        case "-": return Kernel.norm(x.subtract(y));
        case "*": return Kernel.norm(x.multiply(y));
      }
      if (y.signum() == 0) return Kernel.error(p, Kernel.E_ZERODIVIDE, "division by zero", a);
      switch (op) {
        case "/": {
          BigInteger[] qr = x.divideAndRemainder(y);
          // An inexact integer quotient becomes a Double here. GemStone Smalltalk, like other
          // Smalltalks, answers a Fraction for / on integers, so 7 / 2 gives 3.5 in this stub but
          // 7/2 on the server.
          return qr[1].signum() == 0 ? Kernel.norm(qr[0]) : x.doubleValue() / y.doubleValue();
        }
        case "//": {
          BigInteger[] qr = x.divideAndRemainder(y);
          return Kernel.norm(qr[1].signum() != 0 && qr[1].signum() != y.signum() ? qr[0].subtract(BigInteger.ONE) : qr[0]);
        }
        case "\\\\": {
          BigInteger m = x.mod(y.abs());
          return Kernel.norm(y.signum() < 0 && m.signum() != 0 ? m.add(y) : m);
        }
        case "rem:": return Kernel.norm(x.remainder(y));
        case "quo:": return Kernel.norm(x.divide(y));
        case "gcd:": return Kernel.norm(x.gcd(y));
      }
    }
    double x = dbl(a), y = dbl(b);
    switch (op) {
      case "+": return x + y;
      case "-": return x - y;
      case "*": return x * y;
    }
    if (y == 0) return Kernel.error(p, Kernel.E_ZERODIVIDE, "division by zero", a);
    switch (op) {
      case "/": return x / y;
      case "//": return Kernel.norm(java.math.BigDecimal.valueOf(Math.floor(x / y)).toBigInteger());
      case "\\\\": return x - Math.floor(x / y) * y;
      case "rem:": return x % y;
      case "quo:": return Kernel.norm(java.math.BigDecimal.valueOf(x / y).toBigInteger());
    }
    throw new Kernel.Fail(Kernel.E_ARGCLASS, "no such operation " + op);
  }

  public static int compare(Object a, Object b) {
    if (isInt(a) && isInt(b)) return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b) : big(a).compareTo(big(b));
    return Double.compare(dbl(a), dbl(b));
  }

  public static String print(Double d) {
    String s = d.toString();
    return s.replace("E", "e");
  }

  static Object toInt(double d) {
    return Kernel.norm(java.math.BigDecimal.valueOf(d).toBigInteger());
  }
}
