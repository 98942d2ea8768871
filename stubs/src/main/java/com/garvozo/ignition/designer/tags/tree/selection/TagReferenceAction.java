// Stand-in for the host platform's tag reference action.
package com.garvozo.ignition.designer.tags.tree.selection;

public class TagReferenceAction extends javax.swing.AbstractAction {
}
