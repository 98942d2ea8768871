/*
 * Comparison operators for triggers, each carrying its symbol as display text.
 */
package com.garvozo.factorysql.common.types;

public enum TriggerComparisonEnum {
    GreaterThan(">"),
    GreaterThanEqual(">="),
    LessThan("<"),
    LessThanEqual("<="),
    Equal("="),
    NotEqual("!=");

    private String str;

    TriggerComparisonEnum(String strVal) {
        this.str = strVal;
    }

    public String getDisplayValue() {
        return this.str;
    }

    /**
     * Returns the symbol, so string concatenation gives ">=" rather than the constant name.
     */
    public String toString() {
        return this.str;
    }
}
