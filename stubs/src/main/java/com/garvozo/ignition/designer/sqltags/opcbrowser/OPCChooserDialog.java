// Stand-in for the host platform's chooser dialog.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OPCChooserDialog  {
}
