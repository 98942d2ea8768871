// Stand-in for the host platform's tag selection component builder.
package com.garvozo.ignition.designer.sqltags.dialog;

public class TagSelectionComponentBuilder  {
}
