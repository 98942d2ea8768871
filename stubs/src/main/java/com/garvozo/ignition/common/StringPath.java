// Stand-in for the host platform's string path: parts joined by "/".
package com.garvozo.ignition.common;

import java.io.Serializable;
import java.util.Arrays;

public class StringPath implements Serializable {
    private final String[] parts;

    protected StringPath(String[] parts) {
        this.parts = parts;
    }

    public static StringPath of(String... parts) {
        return new StringPath(parts.clone());
    }

    /** Splits on "/", dropping empty parts. */
    public static StringPath parse(String path) {
        return new StringPath(path == null ? new String[0] : Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    public String[] getParts() {
        return parts.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringPath && Arrays.equals(parts, ((StringPath) o).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return String.join("/", parts);
    }
}
