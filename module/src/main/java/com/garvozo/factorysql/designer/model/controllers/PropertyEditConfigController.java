/*
 * Edits a ConfigObject on behalf of a parent controller for one property. Each value set, generic
 * set or touch is applied through the superclass and then reported to the parent as a touch of
 * that one property. It reports itself as never modified, its reset calls do nothing, and its
 * project controller comes from the parent.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyEditConfigController extends AbstractTargetConfigController<ConfigObject> {	
	private WellKnownMetaProperty<?> property;
	private ConfigController parentController;
	
	public PropertyEditConfigController(ConfigController controller, WellKnownMetaProperty<?> property, ConfigObject target) {
		this(controller, property);
		setConfigTarget(target);		
	}
	
	public PropertyEditConfigController(ConfigController controller, WellKnownMetaProperty<?> property) {
		// Passes false for the same constructor flag that RootConfigController names supportsUndo.
		super(false);
		this.property = property;
		parentController = controller;
	}	
	
	@Override
	public GroupProjectController getProjectController() {
		return parentController.getProjectController();
	}
	
	public ConfigController getParentController() {
		return parentController;
	}
	
	@Override
	public boolean isModified() {
		return false;
	}
	
	@Override
	public <T> void setPropertyValue(WellKnownMetaProperty<T> property,
			T value) {
		super.setPropertyValue(property, value);
		updateParent();
	}

	@Override
	public void setGenericProperty(MetaProperty p) {
		super.setGenericProperty(p);
		updateParent();
	}

	@Override
	public <T> void touchProperty(WellKnownMetaProperty<T> property) {
		super.touchProperty(property);
		updateParent();
	}
		
	protected void updateParent() {
		// Touches the field given at construction, not the property argument of the calling
		// setter, so the parent always sees the edited property.
		parentController.touchProperty(property);
	}

	@Override
	protected Logger getLogger() {
		return LoggerFactory.getLogger("sqlbridge.TransactionGroups.Model.PropertyEditConfigController");
	}

	@Override
	public void resetChanges() {
	}

	@Override
	public void resetModification(WellKnownMetaProperty<?> property) {
	}
}
