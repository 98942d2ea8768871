package com.garvozo.ignition.gateway.model;

/** Stand-in for the host platform's module states. */
public enum ModuleState {
    PENDING, ACTIVE, FAULTED, INSTALLED
}
