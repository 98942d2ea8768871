// Stand-in for the host platform's code editor factory.
package com.garvozo.ignition.designer.scripteditor.component;

public class CodeEditorFactory  {
}
