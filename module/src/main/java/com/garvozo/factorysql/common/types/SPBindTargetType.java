/*
 * Names where a stored-procedure binding goes: nowhere, an output parameter or the return value.
 */
package com.garvozo.factorysql.common.types;

public enum SPBindTargetType {
    NONE,
    OUTPUT,
    RETURN
}
