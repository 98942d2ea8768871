package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple controller over a single config object, without undo support or change tracking.
 */
public class BasicConfigController extends AbstractTargetConfigController<ConfigObject>
{

	public BasicConfigController(ConfigObject target)
	{
		super(false);
		// Fires the global change event before any caller can register a listener.
		this.setConfigTarget(target);
	}


	public boolean isModified()
	{
		// There is no change tracking, so this is always false.
		return false;
	}


	public GroupProjectController getProjectController()
	{
		return null;
	}


	public void resetChanges()
	{
		// do nothing
	}


	public void resetModification(WellKnownMetaProperty<?> property)
	{
		// do nothing
	}


	@Override
	protected Logger getLogger()
	{
		return LoggerFactory.getLogger(MODEL_LOGGER + ".BasicConfigController");
	}
}
