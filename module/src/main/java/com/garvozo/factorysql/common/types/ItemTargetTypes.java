/*
 * Lists what an item can target: nothing, a database field or a tag.
 */
package com.garvozo.factorysql.common.types;

public enum ItemTargetTypes {
    NONE,
    DB_FIELD,
    TAG
}
