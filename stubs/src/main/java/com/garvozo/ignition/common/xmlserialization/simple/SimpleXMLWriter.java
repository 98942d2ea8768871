// Stand-in for the host platform's simple XML writer: nested elements written to a file, indented.
package com.garvozo.ignition.common.xmlserialization.simple;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class SimpleXMLWriter {
    private Writer out;
    private final Deque<String> open = new ArrayDeque<>();

    public void initialize(String filePath) throws IOException {
        initialize(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)));
    }

    public void initialize(Writer writer) throws IOException {
        out = writer;
        open.clear();
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void close() throws IOException {
        while (!open.isEmpty()) endElement();
        out.close();
    }

    /** Opens an element; the attributes are name/value pairs in turn. */
    public void startElement(String name, String... attributes) throws IOException {
        indent();
        out.write("<" + name + attrs(attributes == null ? null : java.util.Arrays.asList(attributes)) + ">\n");
        open.push(name);
    }

    public void endElement() throws IOException {
        String name = open.pop();
        indent();
        out.write("</" + name + ">\n");
    }

    /** Writes a whole element; the text is written as given, already escaped. */
    public void writeElement(String name, List<String> attributes, String text) throws IOException {
        indent();
        out.write("<" + name + attrs(attributes) + ">" + (text == null ? "" : text) + "</" + name + ">\n");
    }

    private String attrs(List<String> attributes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; attributes != null && i + 1 < attributes.size(); i += 2) {
            sb.append(' ').append(attributes.get(i)).append("=\"").append(escape(attributes.get(i + 1))).append('"');
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void indent() throws IOException {
        for (int i = 0; i < open.size(); i++) out.write("  ");
    }
}
