package com.garvozo.ignition.common.datasource;

/** Stand-in for the host platform's database vendors. */
public enum DatabaseVendor {
    MYSQL, MARIADB, POSTGRES, MSSQL, ORACLE, SQLITE, GENERIC
}
