// Stand-in for the host platform's tag selection component.
package com.garvozo.ignition.designer.tags.tree.selection;

public interface TagSelectionComponent  {
}
