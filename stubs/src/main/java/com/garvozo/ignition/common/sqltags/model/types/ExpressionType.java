// Stand-in for the host platform's tag expression types.
package com.garvozo.ignition.common.sqltags.model.types;

public enum ExpressionType {
    None(0),
    Expression(1),
    SQL_Query(2),
    Named_Query(3);

    private final int intValue;

    ExpressionType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
