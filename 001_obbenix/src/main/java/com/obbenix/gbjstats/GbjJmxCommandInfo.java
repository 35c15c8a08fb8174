package com.obbenix.gbjstats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A command of the system MBean: its name and the Smalltalk source the control session runs.
 * The commands are listed in GbjJmxCommandInfo.txt, one a line: name, tab, source.
 */
public class GbjJmxCommandInfo {
    static String CommandFile = "GbjJmxCommandInfo.txt";

    String name;
    String source;

    GbjJmxCommandInfo(String name, String source) {
        this.name = name;
        this.source = source;
    }

    static GbjJmxCommandInfo[] readCommandInfo() {
        List<GbjJmxCommandInfo> commands = new ArrayList<GbjJmxCommandInfo>();
        try {
            GbjJmxDataFile file = GbjJmxDataFile.resource(CommandFile);
            String[] record;
            while ((record = file.readRecord()) != null) {
                // Each record needs at least a name and a source; fields after the second are
                // ignored.
                commands.add(new GbjJmxCommandInfo(record[0], record[1]));
            }
            file.close();
        } catch (IOException e) {
            // The commands read before a failure are kept; if the file is missing, the list is
            // empty.
            System.err.println("Problem reading " + CommandFile + ": " + e);
        }
        return commands.toArray(new GbjJmxCommandInfo[commands.size()]);
    }
}
