// Stand-in for the host platform's item type.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public enum OPCItemType  {
}
