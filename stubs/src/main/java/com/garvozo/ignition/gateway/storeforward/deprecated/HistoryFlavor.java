// Stand-in for the host platform's legacy flavor name of stored data.
package com.garvozo.ignition.gateway.storeforward.deprecated;

public class HistoryFlavor {
    private final String name;

    public HistoryFlavor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
