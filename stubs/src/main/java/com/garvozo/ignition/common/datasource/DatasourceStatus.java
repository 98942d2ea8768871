package com.garvozo.ignition.common.datasource;

/** Stand-in for the host platform's datasource states. */
public enum DatasourceStatus {
    VALID, FAULTED
}
