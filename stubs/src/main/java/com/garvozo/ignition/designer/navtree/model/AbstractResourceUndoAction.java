// Stand-in for the host platform's abstract resource undo action.
package com.garvozo.ignition.designer.navtree.model;

public class AbstractResourceUndoAction  {
}
