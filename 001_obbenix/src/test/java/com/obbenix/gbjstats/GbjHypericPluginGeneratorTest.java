/*
 * Runs the plugin generator's main in a child JVM, with the stone name and port as arguments,
 * inside a temporary folder seeded with both XML templates, then checks the file it writes. The
 * child gets this JVM's class path and native library path. Its combined output goes to
 * output.txt, where the test looks for the reported file name. The plugin must parse as XML and
 * hold no leftover ### markers. It must carry the RMI URL built from the port and list the four
 * commands, and it must name every system stat and every cache stat after the service of its cache
 * type.
 */
package com.obbenix.gbjstats;

import static org.junit.Assert.*;

import com.obbenix.gbjgci.GbjGciInterface;

import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plugin generator, run as its own process in a directory holding the two templates. */
public class GbjHypericPluginGeneratorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesThePluginWithTheStatNamesAndSystemMetrics() throws Exception {
    File dir = folder.getRoot();
    // Each template is read from the test class path and copied under its own name, because the
    // child runs with dir as its working directory.
    for (String template : new String[]{"GbjHypericServerTemplate.xml", "GbjHypericServiceTemplate.xml"})
      Files.copy(getClass().getResourceAsStream("/" + template), new File(dir, template).toPath());
    Process generator = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"),
        GbjHypericPluginGenerator.class.getName(), "gs64stone", "9999").directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "output.txt")).start();
    // The exit code is asserted before any file is read, so a failing generator stops the test
    // here and leaves its output in output.txt.
    assertEquals(0, generator.waitFor());

    // The name joins the GCI version, stone and port; for a version V it is
    // gs_V_gs64stone_9999-plugin.xml.
    File plugin = new File(dir, "gs_" + GbjGciInterface.gciVersion() + "_gs64stone_9999-plugin.xml");
    assertTrue(new String(Files.readAllBytes(new File(dir, "output.txt").toPath())).contains("XML file: " + plugin.getName()));
    String xml = new String(Files.readAllBytes(plugin.toPath()), "UTF-8");
    // The parsed document is thrown away; only a parse error, which fails the test, matters here.
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plugin);
    assertFalse(xml.contains("###"));
    assertTrue(xml.contains("rmi://localhost:9999/jmxrmi"));
    assertTrue(xml.contains("include=\",abortTransaction,beginTransaction,commitTransaction,sessionDescription\""));
    for (GbjJmxSystemStatInfo stat : GbjJmxSystemStatInfo.readSystemStatInfo())
      assertTrue(stat.name, xml.contains("template=\"${OBJECT_NAME}:" + stat.name + "\"\n              category=\"" + stat.category));
    String[][] statNames = GbjGciInterface.GCSIstatNames();
    for (GbjCacheStats.CacheType type : GbjCacheStats.CacheType.values()) {
      int service = xml.indexOf("<service name=\"" + type.typeName() + "\">");
      assertTrue(type.typeName(), service > 0);
      // The rows of GCSIstatNames are indexed by the cache type's ordinal, so the CacheType order
      // must match those rows; each metric is searched for from the index of its service on.
      for (String stat : statNames[type.ordinal()])
        assertTrue(stat, xml.indexOf("<metric name=\"" + stat + "\"", service) > service);
    }
  }
}
