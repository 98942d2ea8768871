// Stand-in for the host platform's alarm category.
package com.garvozo.ignition.designer.sqltags.editor;

public class AlarmCategory extends AbstractTagEditingCategory {
}
