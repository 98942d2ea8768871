package com.garvozo.ignition.common.sqltags.model.types;

/** Stand-in for the host platform's SQL query kinds. */
public enum SQLQueryType {
    Select, Update, Scalar, AutoDetect
}
