/*
 * Passes every configuration read, write and modification query through to a parent
 * ConfigController, but only while isTargetValid holds; otherwise writes are dropped and reads
 * return null, false or the property's default. It listens to the parent's property changes and
 * re-fires them as its own, and it relays group state and metrics events from a
 * GroupConfigController parent to its own listeners. The subscription to the parent's group events
 * is made only while this controller has at least one state listener. setParent moves both
 * subscriptions from the old parent to the new one.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class DelegateConfigController extends AbstractConfigController implements
PropertyChangeListener, GroupStateChangeListener {
	/**
	 * Source of all forwarded calls; it may be null, in which case every method behaves as if
	 * there is no target.
	 */
	protected ConfigController parent;
	
	/**
	 * Own listeners for group events; whether it is empty decides if this controller is registered
	 * with the parent, and it is the lock for add, remove and notify.
	 */
	private final List<GroupStateChangeListener> stateListeners = new ArrayList<GroupStateChangeListener>();
	
	public DelegateConfigController(ConfigController parent) {
		setParent(parent);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A global change is re-fired even without a valid target, while named changes pass on
		// only with a valid target, keeping the same name and values.
		if (evt.getPropertyName().equals("")) {
			// A blank propertyName indicates a global change event.
			fireGlobalChangeEvent();
		} else {
			if (isTargetValid()) {
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		}
	}
	
	public ConfigController getParent() {
		return parent;
	}
	
	public void setParent(ConfigController newParent) {
		if (parent != null) {
			parent.removePropertyChangeListener(null, this);
			// The state subscription is undone only if one was made, that is, when this controller
			// has listeners and the parent can supply group events.
			if (stateListeners.size() > 0 && GroupConfigController.class.isAssignableFrom(parent.getClass())) {
				((GroupConfigController) parent).removeGroupStateListener(this);
			}
		}
		parent = newParent;
		if (parent != null) {
			parent.addPropertyChangeListener(null, this);
			if (stateListeners.size() > 0 && GroupConfigController.class.isAssignableFrom(parent.getClass())) {
				((GroupConfigController) parent).addGroupStateListener(this);
			}
		}
	}
	
	/**
	 * Gate used by every forwarding method and by both event relays, so a subclass that narrows it
	 * hides the parent from all of them at once.
	 */
	protected boolean isTargetValid() {
		return parent != null && parent.hasTarget();
	}
	
	public boolean isModified() {
		return parent != null && parent.isModified();
	}
	
	public boolean isIntersection() {
		return parent != null && parent.isIntersection();
	}

	public GroupProjectController getProjectController() {
		if (parent != null) {
			return parent.getProjectController();
		}
		return null;
	}
	
	
	public <T> void addArrayValues(WellKnownMetaProperty<T[]> property, T... value) {
		if (isTargetValid()) {
			parent.addArrayValues(property, value);
		}
	}

	
	public <T> void removeArrayValues(WellKnownMetaProperty<T[]> property,
			T... value) {
		if (isTargetValid()) {
			parent.removeArrayValues(property, value);
		}
	}

	
	public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
		if (isTargetValid()) {
			return parent.getPropertyValue(property);
		}
		// Without a target the property's declared default is returned instead of null.
		return (T) property.getDefault().getTypedValue();
	}

	
	public void setGenericProperty(MetaProperty p) {
		if (isTargetValid()) {
			parent.setGenericProperty(p);
		}
	}

	
	public MetaProperty getGenericProperty(String key) {
		return isTargetValid() ? parent.getGenericProperty(key) : null;
	}

	
	public boolean isPropertySet(WellKnownMetaProperty<?> property) {
		return isTargetValid() && parent.isPropertySet(property);
	}

	
	public String getName() {
		return isTargetValid() ? parent.getName() : null;
	}

	
	public String getTypeKey() {
		return isTargetValid() ? parent.getTypeKey() : null;
	}

	
	public boolean hasTarget() {
		return isTargetValid();
	}

	
	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
		if (isTargetValid()) {
			parent.setPropertyValue(property, value);
		}
	}

	
	public void unsetProperty(String key) {
		if (isTargetValid()) {
			parent.unsetProperty(key);
		}
	}

	@Override
	public <T> void touchProperty(WellKnownMetaProperty<T> property) {
		if (isTargetValid()) {
			parent.touchProperty(property);
		}
	}
	
	public void addGroupStateListener(GroupStateChangeListener listener) {
		synchronized (stateListeners) {
			// Only the first listener subscribes this controller to the parent: after two
			// listeners are added, the parent holds one registration, which
			// removeGroupStateListener drops only once both are gone.
			boolean addToParent = stateListeners.size() == 0;
			stateListeners.add(listener);
			if (parent != null && addToParent && GroupConfigController.class.isAssignableFrom(parent.getClass())) {
				((GroupConfigController)parent).addGroupStateListener(this);
			}
		}		
	}
	
	public void removeGroupStateListener(GroupStateChangeListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
			if (stateListeners.size() == 0 && parent != null && GroupConfigController.class.isAssignableFrom(parent.getClass())) {
				((GroupConfigController)parent).removeGroupStateListener(this);
			}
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
	public void groupMetricsChanged(GroupMetricsChangeEvent event) {
		if (isTargetValid()) {
			notifyGroupMetricsChanged(event);
		}
	}
	
	@Override
	public void groupStateChanged(GroupStateChangeEvent event) {
		// Events from the parent are dropped while the target is invalid, so listeners hear
		// nothing from a parent that a subclass filters out.
		if (isTargetValid()) {
			notifyGroupStateChanged(event);
		}
	}

	@Override
	public boolean isPropertyModified(WellKnownMetaProperty<?> property) {
		return isTargetValid() && parent.isPropertyModified(property);
	}

	
	public void resetChanges() {
		if (isTargetValid()) {
			parent.resetChanges();
		}
	}

	@Override
	public void resetModification(WellKnownMetaProperty<?> property) {
		if (isTargetValid()) {
			parent.resetModification(property);
		}
	}
	
}
