// Stand-in for the host platform's table kind.
package com.garvozo.ignition.common.db.schema;

public enum TableType {
    None, Table, Procedure
}
