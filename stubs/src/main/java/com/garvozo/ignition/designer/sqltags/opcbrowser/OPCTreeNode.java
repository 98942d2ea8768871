// Stand-in for the host platform's tree node.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OPCTreeNode  {
}
