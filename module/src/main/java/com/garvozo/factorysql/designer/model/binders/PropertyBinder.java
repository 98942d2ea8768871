package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Implements generic property binder that can bind any (non-abstract) property type. Sub-classes need to do
 * any sort of value restriction, and some value marshaling.
 *
 * @param <T> Generic parameter for storing the bound value property type.
 *
 */
public class PropertyBinder<T> implements ValueBinder<T>
{
	/**
	 * Package-private, so other binders in this package can reach these fields directly.
	 */
	WellKnownMetaProperty<T> prop = null;

	// Directory entry of the property, used to coerce values to the property's element type
	WellKnownPropertyDirectory.PropertyEntry propInfo = null;  // May be null
	ConfigController controller = null;
	PropertyChangeListener listener = null;
	
	/**
	 * Construct a new instance of the binder object given the controller
	 * that it will use as well as the property that will be used.
	 * 
	 * @param controller The configuration controller used for property values
	 * 	 and event listeners.
	 * @param property The property that will get and set values to/from this controller
	 *   when calling interface functions.    General use : new PropertyBinder<PropertyType>(owner, property)
	 */
	public PropertyBinder(ConfigController controller, WellKnownMetaProperty<T> property) {
		this.controller = controller;
		// Also registers this binder with the controller. The property must be non-null, because
		// its name is dereferenced.
		setProperty(property);
	}

	/**
	 * Accessor made available for sub-classes but should be used with care 
	 * @return The current enclosing configuration controller instance
	 */
	protected ConfigController getConfigController() {
		return controller;
	}
	
	/**
	 * Check if the controller is alive.  This is just a helper function to the underlying
	 * configuration controller type
	 * @return true if controller is alive
	 */
	@Override
	public boolean hasTarget() {		
		return controller == null ? false : controller.hasTarget();
	}
	
	/**
	 * Accessor made available for sub-classes but should be used with care 
	 * @return The current property listener if any.
	 */
	protected PropertyChangeListener getPropertyListener() {		
		return listener;
	}

	/**
	 * Property change listener that will receive PropertyChangeEvent message
	 * when the underlying configuration notifies that the respective object
	 * has changed.   propertyChange() is sent.
	 * 
	 * @param propertyListener Listener that wants to be notified of changes
	 */
	@Override
	public void setPropertyListener(PropertyChangeListener propertyListener) {
		this.listener = propertyListener;		
	}
	
	/**
	 * Property accessor so that Swing binder interface can get to the property name
	 * needed by the configuration controller.
	 * 
	 * @return The well known property associated to the value this controller works with
	 */
	public WellKnownMetaProperty<T> getProperty() {
		return prop;
	}
	
	/**
	 * Utility property to return the property name that we represent the value
	 * to/from via the getProperty method.
	 * 
	 * @return Name of the well known property, or null if none has been bound yet.
	 */
	public String getPropertyName()	{		
		return prop == null ? null : prop.getName();	
	}

	/**
	 * This method will change the well known property that this binder deals
	 * with.  When binding event chain will be updated to remove from previous
	 * well known property and reassigned to the new target property.
	 * 
	 * @param property The well known property value that we will link to the get/setBoundValue 
	 * sequence.
	 */
	public void setProperty(WellKnownMetaProperty<T> property) {
		
		/* Remove old property listener if property (name) changing. */
		if (prop != null && controller != null) {
			// Removing the old registration first stops events for the old property from still
			// arriving.
			controller.removePropertyChangeListener(prop.getName(), this);
		}
		// propInfo may come back null for names not in the directory. Values are then written
		// without coercion.
		prop = property;
		
		// Look up the property definition in the directory
		propInfo = WellKnownPropertyDirectory.getPropertyEntry(prop.getName());
		
		/* Add in the new property change listener if new property */
		if (controller != null) {
			// Without a controller no listener is registered, so no change events are ever
			// forwarded.
			controller.addPropertyChangeListener(prop.getName(), this);
		}
	}
		
	/**
	 * This function will bind to a new well known property with the given name
	 * and no default value.
	 * 
	 * @param name Property name to associate it to
	 */
	public void setPropertyName(String name) {		
		 // The new property has a null default.
		 setProperty(new WellKnownMetaProperty<T>(name, null));
	}
	
	/**
	 * Get the bound value from the controller as a function of this binder
	 * 
	 * @return The associated value wrapped as a function of 'this' binder.
	 * @see ValueBinder.getBoundValue
	 */
	@Override
	public T getBoundValue()
	{
		// No property bound: reads yield null.
		if (prop == null)
			return null;
				
		// Without a controller the property's default is returned instead of a stored value.
		return controller == null ? (T) prop.getDefault().getTypedValue() : controller.getPropertyValue(prop);
	}

	/**
	 * Set the bound value into the controller and the property that it is associated
	 * to, as a function of this binder.
	 * 
	 * @param value Value that will be set
	 * @see ValueBinder.setBoundValue
	 */
	@Override
	public void setBoundValue(T value) {
		
		// Only write when there is a controller and property and the value actually differs.
		if (controller != null && prop != null && !TypeUtilities.equals(value,  getBoundValue())) {
			if (propInfo != null) {
				// Coercion happens after the equality check, so the comparison uses the value as
				// passed in.
				value = (T) TypeUtilities.coerce(value, propInfo.getElementType());
			}
			// Storing the value is expected to trigger propertyChange through the listener
			// registered in setProperty.
			controller.setPropertyValue(prop,  value);
		}
	}
	
	/**
	 * Propagate the change received from the configuration controller up to the listener.
	 * 
	 * @param evt Information about the property that changed including what changed
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events pass through unchanged. No listener means they are dropped.
		if (listener != null)
			listener.propertyChange(evt);
	}

	@Override
	public boolean isModified() {
		// False when either the controller or the property is missing.
		return controller == null || prop == null ? false : controller.isPropertyModified(prop);
	}
}
