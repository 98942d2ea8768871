/*
 * Names the kinds of database object, from schema down to row.
 */
package com.garvozo.factorysql.common.types;

public enum DatabaseObjectTypeEnum {
    Schema,
    Table,
    StoredProcedure,
    Function,
    Column,
    Row
}
