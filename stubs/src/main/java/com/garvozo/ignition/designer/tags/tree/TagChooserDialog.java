// Stand-in for the host platform's tag chooser dialog.
package com.garvozo.ignition.designer.tags.tree;

public class TagChooserDialog  {
}
