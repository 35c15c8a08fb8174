package com.obbenix.gbjstats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the files of the statistics tools: the plugin templates, taken whole from the working
 * directory, and the command and system statistic descriptions, one record a line.
 */
public class GbjJmxDataFile {
    private BufferedReader reader;

    public GbjJmxDataFile(String fileName) throws FileNotFoundException {
        this(new FileInputStream(fileName));
    }

    GbjJmxDataFile(InputStream in) {
        // UTF-8 is fixed, so the files read the same whatever the platform's default encoding.
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    // The description files ship with the classes of this package.
    static GbjJmxDataFile resource(String fileName) throws FileNotFoundException {
        // A relative name resolves against this class's package.
        InputStream in = GbjJmxDataFile.class.getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException(fileName);
        }
        return new GbjJmxDataFile(in);
    }

    public String readTemplate() throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        // read answers -1 only at the end, so this takes the whole rest of the stream.
        while ((count = reader.read(buffer)) >= 0) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }

    // The next record split at tabs; blank lines and lines starting with # are skipped.
    // Answers null at the end of the file.
    String[] readRecord() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Only a # in the first column marks a comment; "  # x" is a record. The blank test
            // trims, but the split does not, so spaces stay in the fields.
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                // split drops trailing empty fields: "a\tb\t\t" gives two fields, not four.
                return line.split("\t");
            }
        }
        return null;
    }

    public void close() throws IOException {
        reader.close();
    }
}
