/*
 * Holds the package id string used by SqlBridgeRpc's @RpcInterface annotation.
 */
package com.garvozo.factorysql.common.rpc;

public class ClientPermissionsConstants {

    public static final String SQLBRIDGE_PERMISSION_ID = "sqlbridge";
}
