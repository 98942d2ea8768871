/*
 * Lists the sources of a segment item: an SQL tag, an OPC item or a static value.
 */
package com.garvozo.factorysql.common.types;

public enum SegmentItemType {
    SQLTAG,
    OPCITEM,
    STATIC
}
