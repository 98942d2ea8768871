// Stand-in for the host platform's OPC browse node kind.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public enum OPCItemType {
    SERVER, BRANCH, ITEM
}
