/*
 * Starts the monitor with -u DataCurator and feeds the password through a replaced System.in, then
 * checks that a command invoked on the system MBean acts through that control session. With the
 * control session logged in, four process MBeans appear instead of the plain test's three, and
 * SessionsLoggedIn reads 1 before any other login.
 */
package com.obbenix.gbjstats;

import static com.obbenix.gbjstats.GbjJmxCacheStatsMonitorTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import org.junit.Test;

/** The JMX monitor with a control session (-u, the password read from standard input): its commands run in that session. */
public class GbjJmxCacheStatsMonitorControlTest {
  @Test
  public void runsTheSystemCommandsInTheControlSession() throws Exception {
    // System.in must be replaced before startMonitor, since the monitor reads the password from
    // it.
    System.setIn(new ByteArrayInputStream("gbjdemo\n".getBytes()));
    MBeanServerConnection m = startMonitor("-u", "DataCurator");
    await(() -> names(m, "*:stone=gs64stone,process=*").size() == 4);
    ObjectName gem = name(m, "*:stone=gs64stone,process=gem*");
    ObjectName system = name(m, "*:version=3.1.1,stone=gs64stone");
    assertEquals(1L, stat(m, system, "SessionsLoggedIn"));
    long aborts = stat(m, gem, "AbortCount");
    m.invoke(system, "abortTransaction", new Object[0], new String[0]);
    // Both the gem's and the system's abort counts must reach exactly one more than the gem count
    // read before the command.
    await(() -> stat(m, gem, "AbortCount") == aborts + 1 && stat(m, system, "AbortCount") == aborts + 1);
    String description = (String) m.invoke(system, "sessionDescription", new Object[0], new String[0]);
    assertTrue(description, description.contains("'" + java.net.InetAddress.getLocalHost().getHostName() + "'"));
  }
}
