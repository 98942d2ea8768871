// Stand-in for the host platform's qualified path: "type:id" pairs joined by "/".
package com.garvozo.ignition.common;

import java.io.Serializable;

public class QualifiedPath implements Serializable {
    private final String path;

    private QualifiedPath(String path) {
        this.path = path;
    }

    public static QualifiedPath parse(String path) {
        return new QualifiedPath(path == null ? "" : path.trim());
    }

    /** As parse; null when the path can't be parsed. */
    public static QualifiedPath parseSafe(String path) {
        return path == null ? null : parse(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QualifiedPath && path.equals(((QualifiedPath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
