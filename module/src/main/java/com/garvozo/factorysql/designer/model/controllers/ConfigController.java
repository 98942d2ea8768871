/*
 * Extends the design-time config contract with access to the project controller, a check for
 * whether a target exists, and listener registration by property name. It also adds helpers to add
 * or remove array elements and a touchProperty operation.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeListener;

/**
 * Provides design-time access to a configuration instance.
 */
public interface ConfigController extends DesignTimeConfigObject
{

	public GroupProjectController getProjectController();


	public boolean hasTarget();


	public void addPropertyChangeListener(String propName, PropertyChangeListener listener);


	public void removePropertyChangeListener(String propName, PropertyChangeListener listener);


	public <T> void addArrayValues(WellKnownMetaProperty<T[]> property, T... value);


	public <T> void removeArrayValues(WellKnownMetaProperty<T[]> property, T... value);


	public <T> void touchProperty(WellKnownMetaProperty<T> property);

}
