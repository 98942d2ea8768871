/*
 * Root controller for a group that adds group-level services on top of RootConfigController: a
 * schema context built around this controller, a tag tree model created on first request, and two
 * listener lists. The notify methods push state and metrics events to the state listeners.
 * Modification listeners receive a property change each time notifyGroupModificationChanged is
 * called.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.designer.model.GroupSchemaContext;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.tagtree.GroupTagTreeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootGroupController extends RootConfigController<DesignTimeConfigObject> implements GroupConfigController {
	private GroupSchemaContext schemaContext;
	/**
	 * Wrapped by Collections.synchronizedList, so single add and remove calls are locked;
	 * iteration still needs the explicit lock on the list that the notify methods take.
	 */
	private List<GroupStateChangeListener> stateListeners;
	
	/**
	 * Plain list with no locking, unlike the state listeners.
	 */
	private List<PropertyChangeListener> modificationListeners;
	
	private GroupTagTreeModel sqltModel;
		
	public RootGroupController(GroupProjectController projController) {
		this(projController, true);
	}
	
	public RootGroupController(GroupProjectController projController, boolean supportsUndo) {
		super(projController, supportsUndo);
		this.projController = projController;
		this.schemaContext = new GroupSchemaContext(this);
		stateListeners = Collections.synchronizedList(new ArrayList<GroupStateChangeListener>());
		modificationListeners = new ArrayList<PropertyChangeListener>();
	}
	
	@Override
	public SchemaContext getSchemaContext() {
		return schemaContext;
	}
	
	public GroupTagTreeModel getTagTreeModel() {
		// Built from the project controller on the first call and reused afterwards.
		if (sqltModel == null) {
			sqltModel = new GroupTagTreeModel(projController);
		}
		return sqltModel;
	}
	
	@Override
	public void addGroupStateListener(GroupStateChangeListener listener) {
		stateListeners.add(listener);
	}
	
	@Override
	public void removeGroupStateListener(GroupStateChangeListener listener) {
		stateListeners.remove(listener);
	}
	
	public void addGroupModificationListener(PropertyChangeListener l) {
		modificationListeners.add(l);
	}
	
	public void removeGroupModificationListener(PropertyChangeListener l) {
		modificationListeners.remove(l);
	}
	
	public void notifyGroupModificationChanged(boolean newState) {
		// The old value is the negation of the new one, so passing true yields an event named
		// modified going from false to true; the source is the fixed string __GROUP__.
		PropertyChangeEvent evt = new PropertyChangeEvent("__GROUP__", "modified", !newState, newState);
		for (PropertyChangeListener p : modificationListeners) {
			p.propertyChange(evt);			
		}
	}
	
	public void notifyGroupStateChanged(GroupStateChangeEvent event) {
		synchronized (stateListeners) {
			for (GroupStateChangeListener l : stateListeners) {
				l.groupStateChanged(event);
			}
		}
	}
	
	public void notifyGroupMetricsChanged(GroupMetricsChangeEvent event) {
		synchronized (stateListeners) {
			for (GroupStateChangeListener l : stateListeners) {
				l.groupMetricsChanged(event);
			}
		}
	}

	@Override
	protected Logger getLogger() {
		return LoggerFactory.getLogger("sqlbridge.TransactionGroups.Model.RootGroupController");
	}
}
