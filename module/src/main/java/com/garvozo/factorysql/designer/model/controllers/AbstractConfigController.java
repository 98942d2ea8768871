/*
 * Keeps a PropertyChangeSupport whose event source is the controller itself, and routes listener
 * registration and events through it. A null property name registers or removes a listener for
 * every property. The global event reaches all registered listeners, whatever name they registered
 * for.
 */
package com.garvozo.factorysql.designer.model.controllers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A base class for design time configuration containers.
 */
public abstract class AbstractConfigController implements ConfigController
{

	private PropertyChangeSupport propSupport = new PropertyChangeSupport(this);


	public void addPropertyChangeListener(String propName, PropertyChangeListener listener)
	{
		if (propName == null)
			propSupport.addPropertyChangeListener(listener);
		else
			propSupport.addPropertyChangeListener(propName, listener);
	}


	public void removePropertyChangeListener(String propName, PropertyChangeListener listener)
	{
		if (propName == null)
			propSupport.removePropertyChangeListener(listener);
		else
			propSupport.removePropertyChangeListener(propName, listener);
	}


	public void fireGlobalChangeEvent()
	{
		// Listeners are called directly instead of through firePropertyChange. Named listeners
		// come back wrapped in PropertyChangeListenerProxy, so they also receive this empty-named
		// event.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "", false, true);
		PropertyChangeListener[] listeners = propSupport.getPropertyChangeListeners();
		for (int i = 0; listeners != null && i < listeners.length; i++)
			listeners[i].propertyChange(evt);
	}


	public void firePropertyChange(String name, Object from, Object to)
	{
		propSupport.firePropertyChange(name, from, to);
	}
}
