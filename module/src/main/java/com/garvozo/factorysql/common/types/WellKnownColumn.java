/*
 * Names standard columns: index, timestamp, quality code, block id and row id.
 */
package com.garvozo.factorysql.common.types;

public enum WellKnownColumn {
    INDEX,
    TIMESTAMP,
    QUALITY_CODE,
    BLOCKID,
    ROWID
}
