// Stand-in for the host platform's item.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OPCItem  {
}
