// Stand-in for the host platform's key naming where stored data goes: here, a datasource.
package com.garvozo.ignition.gateway.storeforward;

import java.util.Objects;

public class StorageKey {
    private final String datasource;

    private StorageKey(String datasource) {
        this.datasource = datasource;
    }

    /** A key for data stored again and again to the same datasource. */
    public static StorageKey repeated(String datasource) {
        return new StorageKey(datasource);
    }

    public String getDatasource() {
        return datasource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageKey k && Objects.equals(k.datasource, datasource);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(datasource);
    }
}
