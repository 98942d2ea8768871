/*
 * Top-level controller that owns a design-time config object as its target, plus a project
 * controller supplied at construction. Modification checks, reset calls and the intersection flag
 * go straight to the target. Without a target they return false or do nothing.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootConfigController<C extends DesignTimeConfigObject> extends AbstractTargetConfigController<C> {
	/**
	 * Package-visible; RootGroupController also assigns it.
	 */
	GroupProjectController projController;
	
	public RootConfigController(GroupProjectController projController) {
		this(projController, true);
	}
	
	public RootConfigController(GroupProjectController projController, boolean supportsUndo) {
		super(supportsUndo);
		this.projController = projController;
	}	
	
	
	@Override
	public GroupProjectController getProjectController() {
		return projController;
	}	
	
	public RootConfigController(GroupProjectController projController, C target) {
		// Chains through the one-argument constructor, which passes true for supportsUndo, before
		// setting the target.
		this(projController);
		this.setConfigTarget(target);
	}
	
	@Override
	public boolean isModified() {
		// With no target nothing can be modified, so false is returned rather than calling a
		// missing object.
		if (!hasTarget()) {
			return false;
		}
		return ((DesignTimeConfigObject)getTarget()).isModified();
	}

	@Override
	public void resetChanges() {
		if (hasTarget()) {
			((DesignTimeConfigObject)getTarget()).resetChanges();
		}
	}

	@Override
	public void resetModification(WellKnownMetaProperty<?> property) {
		if (hasTarget()) {
			((DesignTimeConfigObject)getTarget()).resetModification(property);
		}
	}

	@Override
	public boolean isIntersection() {
		if (hasTarget()) {
			return ((DesignTimeConfigObject)getTarget()).isIntersection();
		}
		return false;
	}		

	@Override
	public boolean isPropertyModified(WellKnownMetaProperty<?> property) {
		if (hasTarget()) {
			return ((DesignTimeConfigObject)getTarget()).isPropertyModified(property);
		}
		return false;
	}		

	@Override
	protected Logger getLogger() {
		return LoggerFactory.getLogger("sqlbridge.TransactionGroups.Model.RootConfigController");
	}
}
