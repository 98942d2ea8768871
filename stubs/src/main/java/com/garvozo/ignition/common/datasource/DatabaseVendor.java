// Stand-in for the host platform's database vendors.
package com.garvozo.ignition.common.datasource;

public enum DatabaseVendor {
    MYSQL, MARIADB, POSTGRES, MSSQL, ORACLE, SQLITE, GENERIC
}
