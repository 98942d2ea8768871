// Stand-in for the host platform's CSV reader: one record per call, with quoted fields and doubled quotes.
package com.garvozo.ignition.common.util.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {
    private final Reader in;
    private int next = -2;

    public CSVReader(Reader in) {
        this.in = in;
    }

    private int read() throws IOException {
        int c = next == -2 ? in.read() : next;
        next = -2;
        return c;
    }

    /** The next record's fields, or null at the end of the input. A quoted field may span lines. */
    public String[] readNext() throws IOException {
        int c = read();
        if (c == -1) return null;
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) break;
                if (c == '"') {
                    int n = in.read();
                    if (n == '"') field.append('"');
                    else {
                        quoted = false;
                        next = n;
                    }
                } else field.append((char) c);
            } else if (c == -1 || c == '\n' || c == '\r') {
                if (c == '\r') {
                    int n = in.read();
                    if (n != '\n') next = n;
                }
                break;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '"' && field.length() == 0) {
                quoted = true;
            } else field.append((char) c);
            c = read();
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    public void close() throws IOException {
        in.close();
    }
}
