// Stand-in for the host platform's names of the subsystems that own stored data.
package com.garvozo.ignition.gateway.storeforward;

public final class SubSystemIdentifiers {
    public static final String TRANSACTION_GROUPS = "transaction_groups";

    private SubSystemIdentifiers() {
    }
}
