// Stand-in for the host platform's SQL query kinds.
package com.garvozo.ignition.common.sqltags.model.types;

public enum SQLQueryType {
    Select, Update, Scalar, AutoDetect
}
