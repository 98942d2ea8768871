/*
 * Adds design-time change tracking to ConfigObject: whole-object and per-property modified checks
 * with matching resets, plus an intersection flag.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

public interface DesignTimeConfigObject extends ConfigObject {
	
	public boolean isModified();
	public void resetChanges();
	
	public boolean isIntersection();
	
	boolean isPropertyModified(WellKnownMetaProperty<?> property);
	void resetModification(WellKnownMetaProperty<?> property);

}
