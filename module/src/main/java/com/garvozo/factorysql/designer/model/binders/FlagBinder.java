package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.common.types.BasicFlags;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class returns the true/false status of a single bit position within its 
 * owning property.  
 */
public class FlagBinder implements ValueBinder<Boolean> {

	/**
	 * -1 means no bit is bound. Reads then return false and writes are ignored.
	 */
	private int flag = -1;
	private PropertyBinder<Integer> valueCS = null;
	private PropertyChangeListener listener;

	// The Common Flags that this binder represents
	private BasicFlags currentValue = new BasicFlags(0);

	/**
	 * Basic constructor.  Responsible for binding to the correct property and
	 * setting up the correct bit in the value.
	 * 
	 * @param controller Our owner who is keeping track of the setters/getters
	 * @param valueProperty The "well known property" that represents the value
	 *  of the flags from which we extract a single bit
	 * @param flag         The flag we subscribe to (this is a bitmap only binder 
	 *  so only one bit will be extracted from the property value.
	 */
	public FlagBinder(ConfigController controller, WellKnownMetaProperty<Integer> valueProperty, int flag) {

		valueCS = new PropertyBinder<Integer>(controller, valueProperty);
		// Routes property events here so the cache is refreshed before the listener is told.
		valueCS.setPropertyListener(this);
		Integer initial = valueCS.getBoundValue();
		if (initial != null)
			currentValue = new BasicFlags(initial.intValue());
		this.flag = flag;
	}

	/*
	 *    (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#setPropertyListener(java.beans.PropertyChangeListener)
	 */
	@Override
	public void setPropertyListener(PropertyChangeListener propertyListener) {
		this.listener = propertyListener;
	}

	/*
	 *    (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#hasTarget()
	 */
	@Override
	public boolean hasTarget() {
		return valueCS == null ? false : valueCS.hasTarget();
	}

	// Utility functions to get access to the contained property

	/**
	 * Promote the protected valueCS property name so we can indirectly get to it...
	 * @return The well known property name, or null if none is bound
	 */
	public String getPropertyName()	{		
		// valueCS is always set by the constructor, so this never dereferences null.
		return valueCS.getPropertyName();	
	}

	public WellKnownMetaProperty<Integer> getProperty() {		
		return valueCS.getProperty();	
	}

	public void setProperty(WellKnownMetaProperty<Integer> property) {		
		valueCS.setProperty(property);		
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#getBoundValue()
	 */
	@Override
	public Boolean getBoundValue() {
		// Answers from the cache, which may lag the property until its change event arrives.
		return (flag < 0) ? false : currentValue.hasFlag(flag);
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#setBoundValue(java.lang.Object)
	 */
	@Override
	public void setBoundValue(Boolean value) {		
		if (flag >= 0 && valueCS != null) {
			// Update the bit in the current flags, then write the whole value back to the property
			setFlagValue(value);
			// The whole integer is written. PropertyBinder skips the write when it equals the
			// stored value.
			valueCS.setBoundValue(currentValue.getIntValue());
		}
	}

	// Listener stuff  This event will propagate from the wrapped up property
	// chain and forward ourselves as the PropertyChangeListener

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The unboxing throws a NullPointerException if the property has no value.
		this.currentValue = new BasicFlags(valueCS.getBoundValue().intValue());
		if (listener != null) 
			listener.propertyChange(evt);		
	}

	public void setPropertyName( String name ){
		this.valueCS.setPropertyName(name);
	}

	/**
	 * Accessor provided to set the flag setting (value) after sub-class was
	 * constructed.  This call does not attempt to set it into the actual
	 * property.
	 * 
	 * @param value The bit position to bind to
	 */
	public void setFlag(int value) {
		// Neither writes the property nor fires an event. The next read just tests the new bit.
		flag = value;
	}

	/**
	 *  Accessor provided to get access to the flag setting (value) when the
	 *  sub-class needs to set into the property. 
	 *  
	 * @return The bit position this binder is bound to
	 */

	public int getFlag() {
		return flag;
	}


	/**
	 * Accessor used when sub-classes need to gain access to the underlying
	 * holders of the actual flag bits for more complex manipulation of the
	 * basic flag[i] setting function.  Useful to sub-classes to affect additional
	 * flags to be cleared.
	 *  
	 * @return BasicFlags reference to our collection.
	 */
	protected BasicFlags getFlagHolder() {
		// Returns the live cache, so changes made through it are included in the next write.
		return currentValue;
	}


	/**
	 * protected method to set the flag collection via a bit numbered boolean value 
	 *   combination.  Separate method so it can be override in classes that have additional
	 *   bits to make sure are set to clear .. other than this one being set.
	 * 
	 * @param value The value of the basic bit/flag to set
	 */
	protected void setFlagValue(Boolean value) {
		currentValue.setFlag(flag, value);
	}

	@Override
	public boolean isModified() {	
		// Always false. Changes to the underlying property are not reported here.
		return false;
	}
}
