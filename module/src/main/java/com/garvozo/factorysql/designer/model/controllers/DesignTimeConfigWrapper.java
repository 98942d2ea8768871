/*
 * Adapts a plain ConfigObject to the design-time interface by forwarding reads and writes straight
 * to it, while reporting nothing as modified and treating both reset calls as no-ops. Only
 * isIntersection tolerates a null delegate; every other forwarded call needs one.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.designer.model.config.multiselect.MultiselectConfigObject;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

public class DesignTimeConfigWrapper implements DesignTimeConfigObject {
	private ConfigObject delegate;
	
	public DesignTimeConfigWrapper(ConfigObject delegate) {
		this.delegate = delegate;
	}

	public boolean isIntersection() {
		// A wrapped multi-selection object marks the wrapper as an intersection; any other object,
		// or null, does not.
		return delegate != null && delegate instanceof MultiselectConfigObject;
	}

	/**
	 * Changes are written straight into the delegate, so there is no pending state to report or
	 * reset.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean isPropertyModified(WellKnownMetaProperty<?> property) {		
		return false;
	}

	public void resetChanges() {
	}

	public void resetModification(WellKnownMetaProperty<?> property) {
	}

	public MetaProperty getGenericProperty(String key) {
		return delegate.getGenericProperty(key);
	}

	public String getName() {
		return delegate.getName();
	}

	public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
		return delegate.getPropertyValue(property);
	}

	public String getTypeKey() {
		return delegate.getTypeKey();
	}

	public boolean isPropertySet(WellKnownMetaProperty<?> property) {
		return delegate.isPropertySet(property);
	}

	public void setGenericProperty(MetaProperty p) {
		delegate.setGenericProperty(p);		
	}

	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
		delegate.setPropertyValue(property, value);		
	}

	public void unsetProperty(String key) {
		delegate.unsetProperty(key);
	}

}
