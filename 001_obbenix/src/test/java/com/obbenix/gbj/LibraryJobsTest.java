/*
 * Runs the client library end to end against a live server: logins and refusals, the three
 * evaluation forms, conversion of Java arguments, transactions and conflicts, collections, stubs,
 * error classification and two sessions on two threads. setUp logs a session in using a
 * host-qualified stone name, and tearDown closes it. connect and unconnected are static so that
 * CallbacksAndSignalsTest can reuse them. Tests that need a second session close it in a finally
 * block. Several tests write and commit globals such as Job, Shared, Watched and StubPoint.
 */
package com.obbenix.gbj;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client library's jobs, run through GbjSession on the stand-in stone. */
public class LibraryJobsTest {
  GbjSession session;

  /**
   * Throws GbjException when the login is refused; the refusal tests rely on this.
   */
  static GbjSession connect(String user, String password, String stone) {
    GbjSession s = unconnected(user, password, stone);
    s.connect();
    return s;
  }

  static GbjSession unconnected(String user, String password, String stone) {
    GbjParameters p = new GbjParameters();
    p.serverName = stone;
    p.userName = user;
    p.password = password;
    return new GbjSession(p);
  }

  @Before
  public void setUp() {
    session = connect("DataCurator", "gbjdemo", "!@127.0.0.1!gs64stone");
  }

  @After
  public void tearDown() {
    session.close();
  }

  @Test
  public void connectsAndLogsOut() {
    assertTrue(session.isConnected());
    session.close();
    assertFalse(session.isConnected());
  }

  @Test
  public void aLoginRefusedForWantOfTheSupportClassesLeavesNoSession() {
    GbjSession refused = unconnected("DataCurator", "gbjdemo", "gs64stone");
    session.doit("UserGlobals at: #SavedGci put: GbjGciInterface. Globals removeKey: #GbjGciInterface");
    try {
      refused.connect();
      fail();
    } catch (GbjException e) {
    } finally {
      session.doit("Globals at: #GbjGciInterface put: (UserGlobals at: #SavedGci)");
    }
    GbjSession next = connect("DataCurator", "gbjdemo", "gs64stone");   // takes the refused login's place
    try {
      assertFalse(refused.isConnected());
    } finally {
      next.close();
    }
  }

  @Test
  public void refusesWrongPasswordAndUnknownStone() {
    try {
      connect("DataCurator", "wrong", "gs64stone");
      fail();
    } catch (GbjException e) {
      // Error 4001 is the one this test expects for a wrong password, and 4002 below for an
      // unknown stone name.
      assertEquals(4001, e.number);
    }
    try {
      connect("DataCurator", "gbjdemo", "otherstone");
      fail();
    } catch (GbjException e) {
      assertEquals(4002, e.number);
    }
  }

  @Test
  public void executesDoitsAndPrintits() {
    assertEquals(7, session.execute("3 + 4").intValue());
    assertEquals("abcdef", session.doit("'abc' , 'def'").stringValue());
    // printit answers the server's print string of the result, not a proxy.
    assertEquals("anArray( 1 4 9 )", session.printit("| b | b := [:x | x * x]. #(1 2 3) collect: b"));
    // intValue holds the smallest 32-bit int. One below it, -2147483649, fails with
    // ClassCastException instead of wrapping around.
    assertEquals(-2147483648, session.execute("-2147483648").intValue());
    try {
      session.execute("-2147483649").intValue();
      fail();
    } catch (ClassCastException e) {
    }
  }

  @Test
  public void javaMadeStringsCompareByValueAndPrint() {
    // Two separately built client-side string objects compare equal by value, including non-ASCII
    // characters.
    assertEquals(new GbjObject("\u0100 and B", null), new GbjObject("\u0100 and B", null));
    new GbjObject("abc", null).debugPrint(new PrintStream(new ByteArrayOutputStream()));
  }

  @Test
  public void changeMonitoringPassesOverACollectedProxy() throws Exception {
    session.monitorChangedObjects = true;
    session.doit("UserGlobals at: #Watched put: (Array new: 1)");
    assertTrue(session.commitTransaction());
    WeakReference<GbjObject> watched = new WeakReference<>(session.doit("UserGlobals at: #Watched"));
    // Tries up to 100 rounds of garbage collection with 10 ms pauses, about one second in all, and
    // carries on whether or not the proxy was collected.
    for (int i = 0; i < 100 && watched.get() != null; i++) {
      System.gc();
      Thread.sleep(10);
    }
    // The other session changes and commits the watched object, so the change notice may name a
    // proxy that is gone. The final execute shows this session still answers afterwards.
    GbjSession other = connect("DataCurator", "gbjdemo", "gs64stone");
    try {
      other.doit("(UserGlobals at: #Watched) at: 1 put: 5");
      assertTrue(other.commitTransaction());
    } finally {
      other.close();
    }
    assertEquals(7, session.execute("3 + 4").intValue());
  }

  @Test
  public void findsObjectsByName() {
    assertEquals("Array", session.objectNamed("Array").printString());
    assertNull(session.objectNamed("NoSuchGlobal"));
  }

  @Test
  public void performsWithJavaArguments() {
    GbjObject coll = session.doit("OrderedCollection new");
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
    cal.set(2020, Calendar.MARCH, 4, 14, 6, 7);
    // The arguments cover String, Integer, a Long beyond int range, Double, Boolean, Character,
    // Calendar, null and Date.
    Object[] args = {"abc", 3, 4000000000L, 2.5, true, 'x', cal, null, new java.util.Date(0)};
    for (Object a : args) coll.sendMsg("add:", a);
    // 14:06:07 in Tokyo (UTC+9) is printed as 05:06:07Z, and replaceAll removes any fractional
    // seconds before the comparison.
    assertEquals("anOrderedCollection( 'abc' 3 4000000000 2.5 true $x 2020-03-04T05:06:07Z nil 1970-01-01T00:00:00Z )",
        coll.printString().replaceAll("\\.\\d+Z", "Z"));
    // true is the fifth element added above, so indexOf: answers 5.
    assertEquals(5, coll.perform("indexOf:", new Object[]{true}, 1).intValue());
    assertEquals(6, GbjObject.fromInteger(5, session).sendMsg("+", 1).intValue());
  }

  @Test
  public void abortUndoesAWrite() {
    session.doit("UserGlobals at: #Job put: 1");
    assertTrue(session.commitTransaction());
    session.beginTransaction();
    session.doit("UserGlobals at: #Job put: 2");
    // The abort discards the uncommitted write of 2, so the committed value 1 remains.
    session.abortTransaction();
    assertEquals(1, session.doit("UserGlobals at: #Job").intValue());
  }

  @Test
  public void followsTransactionModes() {
    // In automatic mode a commit leaves the session in a new transaction; in manual mode a commit
    // leaves it outside any transaction.
    session.setAutomaticTransactionMode();
    assertTrue(session.commitTransaction());
    assertTrue(session.inTransaction());
    session.setManualTransactionMode();
    assertTrue(session.commitTransaction());
    assertFalse(session.inTransaction());
    session.setTransactionlessMode();
    assertEquals("transactionless", session.getTransactionMode());
  }

  @Test
  public void refusesACommitAfterAnotherSessionsWrite() {
    GbjSession other = connect("DataCurator", "gbjdemo", "gs64stone");
    try {
      session.doit("UserGlobals at: #Shared put: 1");
      other.doit("UserGlobals at: #Shared put: 2");
      assertTrue(other.commitTransaction());
      // The other session committed a write to the same key first, so this commit fails. The
      // conflict report's result prints as a symbol, and replace removes the # before comparison.
      assertFalse(session.commitTransaction());
      assertEquals("failure", session.printit("System transactionConflicts at: #result").replace("#", ""));
    } finally {
      other.close();
    }
  }

  @Test
  public void convertsAndQueriesCollections() {
    GbjCollection c = (GbjCollection) session.doit("#(3 1 2 3)");
    // The Set drops the duplicate 3; the expected order is the one the server prints.
    assertEquals("aSet( 3 1 2 )", c.asSet().printString());
    assertEquals("anArray( 6 2 4 6 )", c.collect("[:e | e * 2]").printString());
    // Starting from 0, the sum is 3 + 1 + 2 + 3 = 9.
    assertEquals(9, c.injectInto(session.doit("0"), "[:a :e | a + e]").intValue());
    // The sort block a >= b gives descending order, with both 3s first.
    assertEquals("aSortedCollection( 3 3 2 1 )", c.asSortedCollection("[:a :b | a >= b]").printString());
    GbjCollection oc = c.asOrderedCollection();
    oc.allElements();
    oc.add(5);
    // Four elements plus the added 5 make 5.
    assertEquals(5, oc.allElements().length);
    GbjObject a = session.doit("Array new: 1");
    a.getObjs(1, 1, new GbjObject[1]);
    // Writes oc into slot 1 of the one-element array and reads it back through the session; the
    // proxies compare equal.
    session.putObjs(a, 1, 1, new GbjObject[]{oc});
    assertEquals(oc, session.getObjs(a, 1, 1)[0]);
  }

  @Test
  public void iteratesOverMoreThanABatch() {
    // 2500 elements, more than the test name's batch, are read through the enumeration. The sum is
    // 2500 * 2501 / 2 = 3126250.
    java.util.Enumeration it = ((GbjCollection) session.doit("(1 to: 2500) asArray")).elements();
    long sum = 0;
    while (it.hasMoreElements()) sum += ((GbjObject) it.nextElement()).intValue();
    assertEquals(2500L * 2501 / 2, sum);
  }

  public static class Point extends GbjObject { }

  @Test
  public void mapsAServerClassToAStub() {
    session.doit("Object subclass: 'StubPoint' instVarNames: #(x) classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()");
    // Registers the stub for this session, so server instances of StubPoint come back as Point
    // objects.
    session.registerStub(new Point(), "StubPoint");
    GbjObject p = session.doit("StubPoint new");
    assertTrue(p instanceof Point);
    p.namedInstanceVariables();
    // Keyword parts and arguments alternate, so this sends instVarAt: 1 put: 8.
    p.sendMsg("instVarAt:", 1, "put:", 8);
    assertEquals(8, p.namedInstanceVariables()[0].intValue());
    // The static registration applies to sessions connected later. The commit makes the new class
    // visible to the other session, which then also receives Point objects.
    GbjSession.registerStaticStub(new Point(), "StubPoint");
    session.commitTransaction();
    GbjSession other = connect("DataCurator", "gbjdemo", "gs64stone");
    try {
      assertTrue(other.doit("StubPoint new") instanceof Point);
    } finally {
      other.close();
    }
  }

  @Test
  public void classifiesErrorsByNumber() {
    try {
      session.doit("3 foo");
      fail();
    } catch (GbjRuntimeException e) {
      assertEquals(2101, e.number);
    }
    try {
      session.doit("3 + ");
      fail();
    } catch (GbjCompilerException e) {
      assertEquals("expected an expression", e.getMessage());
      // Position 5 is one past the four characters of "3 + ".
      assertEquals(5, e.errorPosition());
    }
    try {
      session.doit("3 + ");
      fail();
    } catch (GbjCompilerException e) {
      // The error position is looked up only on request, so after the close the lookup fails and
      // errorPosition answers 0.
      session.close();
      assertEquals(0, e.errorPosition());   // the lookup fails on the closed session
    }
    try {
      session.doit("3 + 4");
      fail();
    } catch (GbjException e) {   // made on the client: no category, so of no kind
      assertFalse(e.isCompilerException() || e.isRuntimeException() || e.isEventException());
    }
  }

  /** Runs the code 200 times and counts the answers that are no error of that thousand. */
  static int errorsOtherThan(GbjSession s, String code, int thousand) {
    // A run that succeeds, or fails with a number outside the given thousand, counts as wrong. A
    // result of 0 means all 200 runs failed with the expected kind of error.
    int wrong = 0;
    for (int i = 0; i < 200; i++) {
      try {
        s.doit(code);
        wrong++;
      } catch (GbjException e) {
        if (e.number / 1000 != thousand) wrong++;
      }
    }
    return wrong;
  }

  @Test
  public void sessionsFailingOnTwoThreadsGetTheirOwnErrors() throws Exception {
    GbjSession other = connect("DataCurator", "gbjdemo", "gs64stone");
    try {
      // The other session runs compile errors (1xxx) on a second thread while this thread runs
      // runtime errors (2xxx) on session. Both counts must be 0, meaning each session received
      // only its own kind of error.
      FutureTask<Integer> compileErrors = new FutureTask<>(() -> errorsOtherThan(other, "3 + ", 1));
      new Thread(compileErrors).start();
      assertEquals(0, errorsOtherThan(session, "nil foo", 2));
      assertEquals(0, (int) compileErrors.get());
    } finally {
      other.close();
    }
  }
}
