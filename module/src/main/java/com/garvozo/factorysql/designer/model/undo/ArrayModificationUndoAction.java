/*
 * Undoable addition or removal of a set of values in an array property, carried out through the
 * group config controller; execute performs the recorded direction and undo performs the opposite
 * one, so an add is undone by removing the same values.
 */
package com.garvozo.factorysql.designer.model.undo;

import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.designer.UndoManager;

/**
 * Implementation of undo/redo action for additions/removals to array properties on items or groups
 */
public class ArrayModificationUndoAction implements UndoManager.UndoAction  {

	GroupConfigController controller;
	boolean isAdd;
	WellKnownMetaProperty prop;
	Object[] vals;

	public ArrayModificationUndoAction(GroupConfigController controller, WellKnownMetaProperty prop, Object[] values, boolean isAdd) {
		this.controller = controller;
		this.prop = prop;
		this.isAdd = isAdd;
		// The caller's array is stored without a copy, so changing it later changes what undo and
		// redo apply.
		this.vals = values;
	}

	public boolean isGroupSequenceIndependent() {
		return false;
	}

	public String getDescription() {
		return isAdd ? "New items" : "Delete items";
	} 

	public boolean undo() {
		if (isAdd) {
			controller.removeArrayValues(prop, vals);
		} else {
			controller.addArrayValues(prop,vals);
		}
		return true;
	}

	public boolean execute() {
		if (isAdd) {
			controller.addArrayValues(prop,vals);
		} else {
			controller.removeArrayValues(prop,vals);
		}
		return true;
	}

}
