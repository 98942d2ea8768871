package com.garvozo.factorysql.designer.model.binders;

import java.beans.PropertyChangeListener;

/**
 * Basic "binder" element to bind a table property (Swing control) to a specific property of the current configuration
 * model's view.
 * 
 * @param <T> The type of the bound value.
 *
 */
public interface ValueBinder<T> extends PropertyChangeListener
{	
	/**
	 * Method to return the value from the underlying bound class or source. Meaning of the bound value is implementation specific.
	 * 
	 *  THe ValueBinder will query the bound property and provide the information as described by the owner.
	 *  
	 * @return Value converted to the bound type.
	 */
	public T getBoundValue();
	
	/**
	 * Method to set the bound value to the underlying property or class source.
	 * @param value Value convertable to the bound type.
	 */
	public void setBoundValue(T value);

	/**
	 * Method to set the bound property change listener
	 * @param propertyListener A property change listener register
	 */
	public void setPropertyListener(PropertyChangeListener propertyListener);

	/**
	 * Method to implement for determining target availability.
	 * @return If the bound target exists and available.
	 */
	public boolean hasTarget();
	
	/**
	 * Method that can be implemented to track and implementation's execution cycle of whether
	 * the bound property value changes between this bound target and the last flush of this
	 * bound target.  THe implementation works in terms of the bound property value.
	 * @return if the bound value has changed
	 */
	public boolean isModified();
}
