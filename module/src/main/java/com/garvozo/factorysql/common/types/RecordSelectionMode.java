/*
 * Chooses which record is used: the first, the last, a custom one, or one found by key values.
 */
package com.garvozo.factorysql.common.types;

public enum RecordSelectionMode {
    FIRST,
    LAST,
    CUSTOM,
    KEY_VALUES
}
