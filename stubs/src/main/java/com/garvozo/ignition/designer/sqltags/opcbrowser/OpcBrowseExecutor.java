// Stand-in for the host platform's opc browse executor.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OpcBrowseExecutor  {
}
