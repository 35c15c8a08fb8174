/*
 * Builds a monitoring plugin XML file for one stone and port by filling placeholder markers in two
 * text templates. main reads a server template and a service template. It fills the stone, port,
 * GCI version and command-list markers in the server text, then expands a metrics block from the
 * system stat info. Next it makes one filled copy of the service template per cache type and
 * splices each copy into that type's own marker. Per-type stat names come from the GCI interface,
 * indexed by the cache type's ordinal, and the result is written to a file named from version,
 * stone and port.
 */
package com.obbenix.gbjstats;

import com.obbenix.gbj.GbjSession;
import com.obbenix.gbjgci.GbjGciInterface;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class GbjHypericPluginGenerator {
    /**
     * Holds one array of stat names per cache type; main fills it and indexes it by CacheType
     * ordinal when each service block is built.
     */
    private static String[][] statNames;
    private static String gciVersion;
    
    static String ServerTemplateFile = "GbjHypericServerTemplate.xml";
    static String ServiceTemplateFile = "GbjHypericServiceTemplate.xml";
    static int ServerTemplateSize = 10000;

    protected GbjHypericPluginGenerator() {
    }


    /**
     * Replaces every occurrence of pattern in text, in place. Each search resumes where the last
     * replacement started, and text with no match is left unchanged.
     */
    private static void substitute(StringBuilder text,
                                   String pattern,
                                   String contents)
    {
        int start = 0;
        do {
            start = text.indexOf(pattern, start);
            if (start >= 0) {
                text.replace(start, start + pattern.length(), contents);
            }
        } while(start >= 0);
    }


    /**
     * Puts a comma before each command name, so names a and b give ",a,b" and an empty command
     * list gives an empty string.
     */
    private static String getCommands() {
        GbjJmxCommandInfo[] commands = GbjJmxCommandInfo.readCommandInfo();
        StringBuilder commandLine = new StringBuilder();
        for (int i = 0; i < commands.length; ++i) {
            commandLine.append(",");
            commandLine.append(commands[i].name);
        }
        return commandLine.toString();
    }


    /**
     * Builds one metric element per system stat, adding the units and rate attributes only when
     * those fields are non-null. The whole block then replaces the server template's metrics
     * marker.
     */
    private static void generateSystemMetrics(StringBuilder serverText) {
        StringBuilder metricText = new StringBuilder();
        GbjJmxSystemStatInfo[] stats = GbjJmxSystemStatInfo.readSystemStatInfo();
        for (GbjJmxSystemStatInfo stat : stats) {
            metricText.append("      <metric name=\"" + stat.name + "\"\n");
            metricText.append("              template=\"${OBJECT_NAME}:" + stat.name + "\"\n");
            metricText.append("              category=\"" + stat.category + "\"\n");
            metricText.append("              indicator=\"true\"\n");
            metricText.append("              collectionType=\"" + stat.type + "\"\n");
            metricText.append("              interval=\"60000\"\n");
            if (stat.units != null)
                metricText.append("              units=\"" + stat.units + "\"\n");
            if (stat.rate != null)
                metricText.append("              rate=\"" + stat.rate + "\"\n");
            metricText.append("              />\n\n");
        }
        substitute(serverText, "###METRICS###", metricText.toString());
    }
    

    /**
     * Fills one copy of the service template: the process type replaces its marker, and each stat
     * name becomes a metric with a fixed category, a dynamic collection type and a 60000 ms
     * interval.
     */
    private static void generateService(StringBuilder serviceText,
                                        String processType,
                                        String[] serviceStats)
    {
        substitute(serviceText, "###PTYPE###", processType);
        StringBuilder metricText = new StringBuilder();
        for (String stat : serviceStats) {
            metricText.append("      <metric name=\"" + stat + "\"\n");
            metricText.append("              template=\"${OBJECT_NAME}:" + stat + "\"\n");
            metricText.append("              category=\"UTILIZATION\"\n");
            metricText.append("              indicator=\"true\"\n");
            metricText.append("              collectionType=\"dynamic\"\n");
            metricText.append("              interval=\"60000\"/>\n\n");
        }

        substitute(serviceText, "###METRICS###", metricText.toString());
    }


    public static void main(String[] args) throws Exception {
        GbjSession.initialize(false, "GbjHypericPluginGenerator", 10000, 200, 1000);
        // The GCI version is read before the arguments are checked because the usage text names
        // the output file with it.
        gciVersion = GbjGciInterface.gciVersion();

        // Exactly two arguments are required; otherwise the usage is printed and the program exits
        // with status 0.
        if (args.length != 2) {
            System.out.println("Usage: ");
            System.out.println("java com.obbenix.gbjstats.GbjHypericPluginGenerator <stonename> <portnum>"); 
            System.out.println("Produces XML file gs_" + gciVersion + "_<stonename>_<portnum>-plugin.xml");
            System.exit(0);
        }
        String stoneName = args[0];
        String portNum = args[1];
        String fileName = "gs_" + gciVersion + "_" + stoneName + "_" + portNum + "-plugin.xml";
        System.out.println("Stone:    " + stoneName);
        System.out.println("Port:     " + portNum);
        System.out.println("Version:  " + gciVersion);
        System.out.println("XML file: " + fileName);

        GbjGciInterface.GCSIinitialize();
        // Stat names are fetched only after GCSIinitialize has been called.
        statNames = GbjGciInterface.GCSIstatNames();
        
        GbjJmxDataFile inputFile = null;
        int remainingBuffer = 0;
        char[] buffer = new char[ServerTemplateSize];

        try {
            inputFile = new GbjJmxDataFile(ServerTemplateFile);
        } catch(FileNotFoundException e) {
            System.err.println("Problem opening server template file");
            System.exit(1);
        }
        String templateText = inputFile.readTemplate();
        inputFile.close();
        // The server template is copied into a mutable builder. The service template stays a
        // String so that each cache type can start from a fresh copy.
        StringBuilder serverText = new StringBuilder(templateText);
        
        try {
            inputFile = new GbjJmxDataFile(ServiceTemplateFile);
        } catch(FileNotFoundException e) {
            System.err.println("Problem opening service template file");
            System.exit(1);
        }
        String serviceTemplate = inputFile.readTemplate();
        inputFile.close();

        // Server markers are replaced before any service block is spliced in, so these calls see
        // only markers that come from the server template.
        substitute(serverText, "###STONE###", stoneName);
        substitute(serverText, "###PORT###", portNum);
        substitute(serverText, "###VERSION###", gciVersion);
        substitute(serverText, "###COMMANDS###", getCommands());
        generateSystemMetrics(serverText);

        GbjCacheStats.CacheType[] cacheTypes = GbjCacheStats.CacheType.values();
        // Each cache type gets its own copy of the service template. For a type named X, the
        // filled copy replaces ###SERVICE_X### in the server text, and a type with no such marker
        // contributes nothing.
        for (GbjCacheStats.CacheType type : cacheTypes) {
            int typeNum = type.ordinal();
            StringBuilder serviceText = new StringBuilder(serviceTemplate);
            String serviceType = type.typeName();
            generateService(serviceText, serviceType, statNames[typeNum]);
            substitute(serverText, "###SERVICE_" + serviceType + "###", serviceText.toString());
        }

        // PrintStream creates or truncates the named file in the working directory.
        PrintStream outputFile = new PrintStream(fileName);
        outputFile.println(serverText.toString());
        outputFile.close();
    }
}
