/*
 * Extends ConfigController with registration of group state and group modification listeners and
 * with access to a SchemaContext; DelegateConfigController checks for this type before subscribing
 * to group events.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.designer.model.SchemaContext;

import java.beans.PropertyChangeListener;

public interface GroupConfigController extends ConfigController {
	void addGroupStateListener(GroupStateChangeListener listener);
	void removeGroupStateListener(GroupStateChangeListener listener);
	
	void addGroupModificationListener(PropertyChangeListener l);
	void removeGroupModificationListener(PropertyChangeListener l);
	
	SchemaContext getSchemaContext();
}
