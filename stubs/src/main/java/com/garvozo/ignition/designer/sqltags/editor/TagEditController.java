// Stand-in for the host platform's tag editor controller.
package com.garvozo.ignition.designer.sqltags.editor;

public interface TagEditController {
}
