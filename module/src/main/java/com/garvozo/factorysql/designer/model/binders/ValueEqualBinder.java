package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Equality binder will return a true on a predetermined value equality condition.  Does not calculate
 * based on lessor or greater than.  It only makes sure it was or wasn't equal to the designated constant
 * that it was created to watch.  Mostly used in conjunction with a decision radio button where the equalling
 * option resulted in the target radio button to be "hot".
 *
 */
public class ValueEqualBinder<E> implements ValueBinder<Boolean> 
{		
	/**
	 * The constant the property is compared with. It is also the only value setBoundValue ever
	 * writes.
	 */
	private E desiredValue;  
	private PropertyBinder<E> valueCS = null;

	private PropertyChangeListener listener;

	/**
	 * Construct a new binder on the given property using the controller as the reference
	 * to the get/setPropertyValue functions.
	 * 
	 * @param controller
	 *            Our owner who is keeping track of the properties
	 * @param valueProperty
	 *            The property that we are watching to be equal to the value match
	 * @param value
	 *            The value that will need to match in order for this flag to return true 
	 */
	public ValueEqualBinder(ConfigController controller, WellKnownMetaProperty<E> valueProperty, E value) {
		this.valueCS = new PropertyBinder<E>(controller, valueProperty);
		// Property events pass through this binder so that onPropertyChange runs on each change.
		valueCS.setPropertyListener(this);
		this.desiredValue = value;
	}

	@Override
	public void setPropertyListener(PropertyChangeListener propertyListener) {
		this.listener = propertyListener;
	}


	@Override
	public boolean hasTarget() {		
		// False only when the wrapped binder is missing, otherwise its controller decides.
		return valueCS == null ? false : valueCS.hasTarget();
	}

	/**
	 * Promote the protected valueCS property name so we can indirectly get to it...
	 * @return The property name value as a string
	 */
	public String getPropertyName() {		
		return valueCS.getPropertyName();	
	}

	public WellKnownMetaProperty<E> getProperty() {		
		return valueCS.getProperty();	
	}

	public void setProperty(WellKnownMetaProperty<E> property) {		
		valueCS.setProperty(property);		
	}

	/*
	 *  (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#getBoundValue()
	 */
	@Override
	public Boolean getBoundValue() {
		// True only when the stored value equals desiredValue according to TypeUtilities.equals.
		return TypeUtilities.equals(desiredValue, valueCS.getBoundValue());
	}

	/**
	 * Passing false also writes desiredValue. Moving the property away from it takes a write of
	 * another value, for example by a sibling binder.
	 */
	@Override
	public void setBoundValue(Boolean value){
		// Any set writes the desired value into the underlying property
		if (valueCS != null)
			valueCS.setBoundValue(desiredValue);		
	}

	/**
	 * Forward the property change to the listener, then notify sub-classes.
	 * 
	 * @param evt Information about the property that changed
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (listener != null)
			listener.propertyChange(evt);				
		// Runs after the listener and even when no listener is set.
		onPropertyChange();
	}


	/**
	 * Hook called after each property change; sub-classes may override it.
	 */
	protected void onPropertyChange() {
	}

	/**
	 * Accessor to link to a different property by name.
	 * 
	 * @param name Property name to associate it to
	 */
	public void setPropertyName(String name) {		
		// Re-registers the wrapped binder on the new property and drops the old registration.
		valueCS.setPropertyName(name);
	}

	/**
	 * Accessor provided to set the desired value of the property.  This value is what
	 * is compared against the underlying property to see if this value matches.
	 * @param value The value to be tested for.
	 */
	public void setDesiredValue(E value) {
		// Fires no event, so listeners only see the new comparison after the next property change.
		desiredValue = value;
	}

	/**
	 * Accessor to see what the desired value is.
	 * 
	 * @return The value we are trying to get the underlying value to match.
	 */
	public E getDesiredValue() {
		return desiredValue;
	}

	@Override
	public boolean isModified() {	
		// Always false. Changes to the underlying property are not reported here.
		return false;
	}
}
