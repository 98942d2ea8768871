// Stand-in for the host platform's tag edit controller.
package com.garvozo.ignition.designer.sqltags.editor;

public interface TagEditController  {
}
