// Stand-in for the host platform's legacy history data flavor.
package com.garvozo.ignition.gateway.history;

import java.util.Objects;

public class HistoryFlavor {
    private final String name;

    public HistoryFlavor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HistoryFlavor f && Objects.equals(f.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
