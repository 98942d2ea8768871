// Stand-in for the host platform's editor border.
package com.garvozo.ignition.designer.sqltags.editor.borders;

public class EditorBorder  {
}
