/*
 * Holds helpers that the control-session test imports statically: startMonitor runs the monitor's
 * main on a daemon thread and returns a JMX connection, and names, name, await and stat query or
 * poll MBeans through that connection. The test logs a GbjSession in, runs code and closes it.
 * After each step it waits for the MBeans and counters to catch up, because they change
 * asynchronously. Without a control session, a command on the system MBean fails with an
 * MBeanException whose cause reports "No control session".
 */
package com.obbenix.gbjstats;

import static org.junit.Assert.*;

import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import org.junit.Test;

/** The JMX monitor without a control session, read through JMX while a session logs in, works and logs out. */
public class GbjJmxCacheStatsMonitorTest {
  /**
   * The expected operation names of the system MBean, in the order its MBean info lists them.
   */
  static final String[] COMMANDS = {"abortTransaction", "beginTransaction", "commitTransaction", "sessionDescription"};

  /** Starts the monitor's main on the stand-in stone, with the RMI registry `rmiregistry <port>` would give. */
  static MBeanServerConnection startMonitor(String... options) throws Exception {
    int port;
    // Opening a ServerSocket on port 0 and closing it at once gives a free port number for the
    // registry.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    LocateRegistry.createRegistry(port);
    // The arguments are the port, "-i" "100" and then the options; for options {"-u",
    // "DataCurator"} this gives {port, "-i", "100", "-u", "DataCurator"}.
    String[] args = new String[options.length + 3];
    args[0] = String.valueOf(port);
    args[1] = "-i";
    args[2] = "100";
    System.arraycopy(options, 0, args, 3, options.length);
    Thread monitor = new Thread(() -> GbjJmxCacheStatsMonitor.main(args));
    // As a daemon, the monitor thread does not hold the JVM open when the tests end.
    monitor.setDaemon(true);
    monitor.start();
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
    // Retries every 100 ms until the monitor's connector answers; the IOException is rethrown on
    // the failure after i reaches 101, so there are 102 attempts, about 10 s.
    for (int i = 0; ; i++) {
      try {
        return JMXConnectorFactory.connect(url).getMBeanServerConnection();
      } catch (java.io.IOException e) {
        if (i > 100) throw e;
        Thread.sleep(100);
      }
    }
  }

  static Set<ObjectName> names(MBeanServerConnection m, String pattern) throws Exception {
    return m.queryNames(new ObjectName(pattern), null);
  }

  static ObjectName name(MBeanServerConnection m, String pattern) throws Exception {
    Set<ObjectName> s = names(m, pattern);
    // The pattern is the failure message, so a missing or doubled MBean shows which query it was.
    assertEquals(pattern, 1, s.size());
    return s.iterator().next();
  }

  static void await(Callable<Boolean> condition) throws Exception {
    // Polls every 100 ms and fails when the condition is still false at the hundredth check, about
    // 10 s.
    for (int i = 0; !condition.call(); i++) {
      assertTrue("condition not met within 10 s", i < 100);
      Thread.sleep(100);
    }
  }

  static long stat(MBeanServerConnection m, ObjectName n, String stat) throws Exception {
    // The attribute must be a Long; any other type throws ClassCastException.
    return (Long) m.getAttribute(n, stat);
  }

  @Test
  public void servesOneMBeanPerProcessAsSessionsComeWorkAndGo() throws Exception {
    MBeanServerConnection m = startMonitor();
    // Three process MBeans exist before any session logs in.
    await(() -> names(m, "*:stone=gs64stone,process=*").size() == 3);
    ObjectName system = name(m, "*:version=3.1.1,stone=gs64stone");
    assertEquals(0L, stat(m, system, "SessionsLoggedIn"));
    String[] operations = Arrays.stream(m.getMBeanInfo(system).getOperations()).map(MBeanOperationInfo::getName).toArray(String[]::new);
    assertArrayEquals(COMMANDS, operations);

    GbjParameters p = new GbjParameters();
    p.serverName = "gs64stone";
    p.userName = "DataCurator";
    p.password = "gbjdemo";
    GbjSession session = new GbjSession(p);
    session.connect();
    await(() -> names(m, "*:stone=gs64stone,process=gem*").size() == 1);
    ObjectName gem = name(m, "*:stone=gs64stone,process=gem*");
    // The gem's MBean must also match under the version, stone and ptype=Gem keys with the same
    // process value.
    name(m, "*:version=3.1.1,stone=gs64stone,ptype=Gem,process=" + gem.getKeyProperty("process"));
    long executes = stat(m, gem, "ExecuteCount");
    assertEquals("7", session.printit("3 + 4"));
    await(() -> stat(m, gem, "ExecuteCount") > executes);
    assertEquals(1L, stat(m, system, "SessionsLoggedIn"));
    try {
      m.invoke(system, "abortTransaction", new Object[0], new String[0]);
      fail("a command needs the control session");
    } catch (MBeanException e) {
      assertTrue(e.getCause().getMessage().contains("No control session"));
    }

    session.close();
    // After logout, the gem MBean must be gone under both key patterns before the stone's
    // LogoutCount is read.
    await(() -> names(m, "*:stone=gs64stone,process=gem*").isEmpty()
        && names(m, "*:version=3.1.1,ptype=Gem,*").isEmpty());
    assertEquals(1L, stat(m, name(m, "*:stone=gs64stone,process=gs64stone"), "LogoutCount"));
  }
}
