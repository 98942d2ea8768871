// Stand-in for the host platform's item transferable.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OPCItemTransferable  {
}
