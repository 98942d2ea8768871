/*
 * Declares the operations a designer-side controller offers over a project's group resources:
 * property-change listeners keyed by three named properties, group state listeners keyed by
 * resource id, creating, deleting and committing resources, a resource selection with actions on
 * the selected group and its items, and import and export entry points.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.designer.model.livevalues.GroupValueManager;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.EditActionHandler;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Project-level designer controller for resources, selection and actions on the selected group.
 */
public interface GroupProjectController {
	
	/**
	 * Property names for the named add and remove listener overloads below.
	 */
	public static final String PROP_PRE_SELECTION_CHANGED = "preSelectionChanged";
	public static final String PROP_SELECTION_CHANGED = "selectionChanged";
	public static final String PROP_RESOURCES_CHANGED = "resourcesChanged";
	
	/**
	 * The unnamed overloads take no property name, while the named overloads take one of the PROP
	 * constants above.
	 */
	void addPropertyChangeListener(PropertyChangeListener l);
	void addPropertyChangeListener(String propertyName, PropertyChangeListener l);
	void removePropertyChangeListener(PropertyChangeListener l);
	void removePropertyChangeListener(String propertyName, PropertyChangeListener l);
	
	/**
	 * State listeners are registered per resource id. Removal must pass the same id used when
	 * adding.
	 */
	void addGroupStateListener(ResourceId r, GroupStateChangeListener listener);
	void removeGroupStateListener(ResourceId r, GroupStateChangeListener listener);	
	
	/**
	 * The resource type is passed as a plain string alongside serializable data, and folders are
	 * created from a target path and a name.
	 */
	void addResource(String targetPath, String type, Serializable data);
	void addFolder(String targetPath, String name);
	
	void deleteResource(ResourceId id);
	
	ConfigObject getConfigObjectForResourceId(ResourceId id);
	boolean isResourceModified(ResourceId id);
	/**
	 * Only the given resource ids are committed.
	 */
	void commitResources(Collection<ResourceId> resources);
	
	DesignerContext getDesignerContext();
	GroupValueManager getLiveValueManager();
	
	void refreshBindings();
	
	/**
	 * A Set is taken, so duplicate ids in the selection collapse to one entry.
	 */
	void setSelectedResources(Set<ResourceId> resources);
	
	ConfigObject getSelectedGroup();
	GroupConfigController getGroupController();
	
	/**
	 * These methods take no resource id, so the group or items they affect come from the selection
	 * state rather than from an argument.
	 */
	void toggleGroupPause();	
	void restartGroup();
	void updateSelectedItems(List<ItemConfig> items);
	void editSelectedItems();
	
	void runGroupExportWizard();
	void runGroupImportWizard();
	void runXmlExport();
	void runXmlImport();
	
	/**
	 * The item index is passed as a String, not a number.
	 */
	void writeToItem(String index, Object value);
	
	EditActionHandler getEditActionHandler();
}
