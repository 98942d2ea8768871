/*
 * Lists item comparison modes. toString gives the constant name in lowercase, such as
 * oneway_primary.
 */
package com.garvozo.factorysql.common.types;

public enum ItemComparisonMode {
    INHERITED,
    ONEWAY_PRIMARY,
    ONEWAY_SECONDARY,
    BIDIR_PRIMARY,
    BIDIR_SECONDARY;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
