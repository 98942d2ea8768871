/*
 * Undoable edit of several properties on one config object at once. The constructor snapshots,
 * from the target, the current value of each property named in the modified collection, or records
 * its name when the target lacks it; execute writes all modified values and undo writes back the
 * snapshot and unsets the recorded names.
 */
package com.garvozo.factorysql.designer.model.undo;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.designer.UndoManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of undo/redo action for item/group parameter change transactions
 */
public class ItemModificationUndoAction implements UndoManager.UndoAction {

	ConfigObject target;
	MetaPropertyCollection modifiedValues;
	MetaPropertyCollection originalValues;
	Set<String> newProperties = new HashSet();

	/**
	 * Must be built before the changes reach the target, since the snapshot read here is what undo
	 * restores.
	 */
	public ItemModificationUndoAction(ConfigObject target, MetaPropertyCollection modified) {
		this.target = target;
		this.modifiedValues = modified;
		originalValues = new MetaPropertyCollection();

		for (MetaProperty p : modifiedValues.getProperties().values()) {
			MetaProperty old = target.getGenericProperty(p.getName());
			if (old != null) {
				originalValues.set(old);
			} else {
				newProperties.add(p.getName());
			}
		}
	}

	public boolean isGroupSequenceIndependent() {
		return false;
	}

	public String getDescription() {
		return "item edit";
	}

	public boolean execute() {
		for (MetaProperty p : modifiedValues.getProperties().values()) {
			target.setGenericProperty(p);
		}
		return true;
	}

	public boolean undo() {
		for (MetaProperty p : originalValues.getProperties().values()) {
			target.setGenericProperty(p);
		}

		for(String pName : newProperties) {
			target.unsetProperty(pName);
		}
		return true;
	}
}
