/*
 * Chooses whether records insert every time, insert on change, or update.
 */
package com.garvozo.factorysql.common.types;

public enum RecordMode {
    INSERT_ALL,
    INSERT_CHANGED,
    UPDATE
}
