package com.garvozo.ignition.gateway.storeforward;

/** Stand-in for the host platform's names of the subsystems that own stored data. */
public final class SubSystemIdentifiers {
    public static final String TRANSACTION_GROUPS = "transaction_groups";

    private SubSystemIdentifiers() {
    }
}
