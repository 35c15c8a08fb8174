package com.obbenix.gbjstats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A metric of the system MBean, named after a stat of the stone or of the cache monitor.
 * The metrics are listed in GbjJmxSystemStatInfo.txt, one a line, tab-separated:
 * name, category, collection type, units, rate; "-" leaves units or rate out.
 */
public class GbjJmxSystemStatInfo {
    static String StatInfoFile = "GbjJmxSystemStatInfo.txt";

    String name;
    String category;
    String type;
    String units;
    String rate;

    /**
     * A record needs all five fields. Write "-" rather than leaving a field empty, because split
     * drops trailing empty fields and record[3] or record[4] would then be missing.
     */
    GbjJmxSystemStatInfo(String[] record) {
        name = record[0];
        category = record[1];
        type = record[2];
        units = record[3].equals("-") ? null : record[3];
        rate = record[4].equals("-") ? null : record[4];
    }

    static GbjJmxSystemStatInfo[] readSystemStatInfo() {
        List<GbjJmxSystemStatInfo> stats = new ArrayList<GbjJmxSystemStatInfo>();
        try {
            GbjJmxDataFile file = GbjJmxDataFile.resource(StatInfoFile);
            String[] record;
            while ((record = file.readRecord()) != null) {
                stats.add(new GbjJmxSystemStatInfo(record));
            }
            file.close();
        } catch (IOException e) {
            // The metrics read before a failure are kept; if the file is missing, the list is
            // empty.
            System.err.println("Problem reading " + StatInfoFile + ": " + e);
        }
        return stats.toArray(new GbjJmxSystemStatInfo[stats.size()]);
    }
}
