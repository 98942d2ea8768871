/*
 * Undoable change of one property, applied through the controller to whatever object it targets at
 * the time of the call rather than a fixed object; undo writes the old value and execute the new
 * one.
 */
package com.garvozo.factorysql.designer.model.undo;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.designer.UndoManager;

/**
 * Implementation of undo/redo action for single property changes on an item or group object
 */
public class PropertyEditUndoAction implements UndoManager.UndoAction {

	ConfigController controller;
	MetaProperty newValue;
	MetaProperty oldValue;

	public PropertyEditUndoAction(ConfigController controller, MetaProperty newValue, MetaProperty oldValue) {
		this.controller = controller;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public boolean isGroupSequenceIndependent() {
		return false;
	}

	public String getDescription() {
		return "Modify Property";
	}

	public boolean undo() {
		// Without a target nothing is written and false is returned; execute does the same.
		if (!controller.hasTarget()) return false;
		controller.setGenericProperty(oldValue);
		return true;
	}

	public boolean execute() {
		if (!controller.hasTarget()) return false;
		controller.setGenericProperty(newValue);
		return true;
	}
}
