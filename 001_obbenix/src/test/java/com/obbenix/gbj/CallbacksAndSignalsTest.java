/*
 * Tests the paths where server code calls back into client objects: exported Java objects,
 * registered adapters, signals sent from another session, client exception handlers and polling.
 * setUp logs a fresh session in through LibraryJobsTest.connect and tearDown closes it. Tests that
 * need a second session open it themselves and close it in a finally block.
 */
package com.obbenix.gbj;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Client objects called from the server, adapters, signals between sessions, exception handlers, polling. */
public class CallbacksAndSignalsTest {
  GbjSession session;

  public static class Greeter {
    public String greet(String name) { return "hi " + name; }
    /**
     * The thrown Java exception reaches the server as an Error, whose messageText includes the
     * Java class name, as the test on guarded expects.
     */
    public String fail(Long n) { throw new IllegalStateException("no " + n); }
  }

  public static class Counter { }

  public static class Handler {
    /**
     * Whatever this returns replaces the failed expression's value; here it evaluates "0", so the
     * failing expression answers 0.
     */
    public GbjObject onZeroDivide(GbjSession s, GbjException e) { return s.doit("0"); }
  }

  @Before
  public void setUp() {
    session = LibraryJobsTest.connect("DataCurator", "gbjdemo", "gs64stone");
  }

  @After
  public void tearDown() {
    session.close();
  }

  @Test
  public void callsAnExportedJavaObject() {
    GbjObject block = session.doit("[:g | (g greet: 'bob') , '!']");
    // The server block calls greet: on the Java Greeter, gets "hi bob" back and appends '!' on the
    // server.
    assertEquals("hi bob!", block.sendMsg("value:", new Greeter()).stringValue());
    GbjObject guarded = session.doit("[:g | [g fail: 3] on: Error do: [:e | e messageText]]");
    assertEquals("java.lang.IllegalStateException: no 3", guarded.sendMsg("value:", new Greeter()).stringValue());
    GbjObject listed = session.doit("[:g | Array with: (g greet: 'ann')]").sendMsg("value:", new Greeter());
    assertTrue(listed instanceof GbjCollection && listed.notNil());
  }

  @Test
  public void dispatchesThroughARegisteredAdapter() {
    // The adapter answers with the selector followed by the argument count, so "count:by:" sent
    // with two arguments yields "count:by:2".
    session.registerAdapter(Counter.class.getName(), (s, receiver, selector, args) -> selector + args.length);
    assertEquals("count:by:2", session.doit("[:c | c count: 1 by: 2]").sendMsg("value:", new Counter()).stringValue());
  }

  @Test(timeout = 20000)
  public void deliversASignalFromAnotherSession() throws Exception {
    ArrayBlockingQueue<GbjException> got = new ArrayBlockingQueue<>(1);
    session.monitorSessionSignals = true;
    // offer never blocks; with capacity 1, only the first signal is kept.
    session.addObserver((from, text, ex) -> got.offer((GbjException) ex));
    GbjSession other = LibraryJobsTest.connect("Tester", "gbjdemo", "gs64stone");
    try {
      other.doit("System sendSignal: 7 message: 'wake up' toSession: " + session.getSessionId());
      // poll answers null after 5 seconds without a signal, and the test then fails on e.number.
      GbjException e = got.poll(5, TimeUnit.SECONDS);   // delivered by the poller while idle
      assertEquals(6010, e.number);
      assertEquals("wake up", e.getMessage());
    } finally {
      other.close();
    }
  }

  @Test
  public void replacesAnErrorByItsHandler() throws Exception {
    // The assertion below shows that the handler's value 0 replaces the error raised by 1 / 0.
    session.setupExceptionHandler(2102, new Handler(), "onZeroDivide");
    assertEquals(0, session.doit("1 / 0").intValue());
  }

  @Test(timeout = 20000)
  public void pollDeliversAnotherSessionsMessageToAClientObject() {
    // Stores the client Greeter in a global so that the other session's greet: call has to be
    // served by this session's client while it is idle.
    session.doit("[:g | UserGlobals at: #Greeter put: g]").sendMsg("value:", new Greeter());
    GbjSession other = LibraryJobsTest.connect("DataCurator", "gbjdemo", "gs64stone");
    try {
      assertEquals("hi ann", other.doit("(UserGlobals at: #Greeter) greet: 'ann'").stringValue());
    } finally {
      other.close();
    }
  }
}
