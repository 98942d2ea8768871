// Stand-in for the host platform's tag path parser: "[source]folder/tag.Property"; "[.]" marks a relative path.
package com.garvozo.ignition.common.tags.paths.parser;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.BasicTagPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagPathParser {
    public static final String RELATIVE_SOURCE = ".";

    public static TagPath parse(String path) throws IOException {
        return parse(null, path);
    }

    /** Parses the path; a path without a source takes the default source. */
    public static TagPath parse(String defaultSource, String path) throws IOException {
        if (path == null) throw new IOException("Tag path is null");
        String s = path.trim();
        String source = defaultSource;
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end < 0) throw new IOException("Unclosed source in tag path '" + path + "'");
            source = s.substring(1, end);
            s = s.substring(end + 1);
        }
        List<String> parts = new ArrayList<>();
        for (String p : s.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        Property<?> prop = null;
        if (!parts.isEmpty()) {
            String last = parts.get(parts.size() - 1);
            int dot = last.lastIndexOf('.');
            TagProp tp = dot > 0 ? TagProp.getProp(last.substring(dot + 1)) : null;
            if (tp != null) {
                prop = tp;
                parts.set(parts.size() - 1, last.substring(0, dot));
            }
        }
        return new BasicTagPath(source, parts, prop);
    }

    /** As parse, but null when the path can't be parsed. */
    public static TagPath parseSafe(String path) {
        return parseSafe(null, path);
    }

    public static TagPath parseSafe(String defaultSource, String path) {
        try {
            return parse(defaultSource, path);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isRelativePath(TagPath path) {
        return path != null && RELATIVE_SOURCE.equals(path.getSource());
    }

    /** Places a relative path under the root: its source and parts come first. */
    public static TagPath derelativize(TagPath path, TagPath root) {
        if (!isRelativePath(path)) return path;
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < root.getPathLength(); i++) parts.add(root.getPathComponent(i));
        for (int i = 0; i < path.getPathLength(); i++) parts.add(path.getPathComponent(i));
        return new BasicTagPath(root.getSource(), parts, path.getProperty());
    }
}
