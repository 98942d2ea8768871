/*
 * Chooses whether an item error marks bad quality or is fatal.
 */
package com.garvozo.factorysql.common.types;

public enum ItemErrorMode {
    BadQuality,
    Fatal
}
