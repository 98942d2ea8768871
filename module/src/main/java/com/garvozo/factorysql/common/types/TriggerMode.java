/*
 * Lists trigger conditions: not zero, zero, custom, or any change.
 */
package com.garvozo.factorysql.common.types;

public enum TriggerMode {
    NotEqualZero,
    EqualsZero,
    Custom,
    AnyChange
}
