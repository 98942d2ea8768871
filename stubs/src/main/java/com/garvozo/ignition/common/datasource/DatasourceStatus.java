// Stand-in for the host platform's datasource states.
package com.garvozo.ignition.common.datasource;

public enum DatasourceStatus {
    VALID, FAULTED
}
