package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A binder that binds a given enumeration property to the Ordinal
 * "index" of its current value.  For example a boolean type enumeration
 * might yield false = 0 and true = 1.  Usually done to get the selected index
 * value for a drop-down box. 
 *
 */
public class EnumOrdinalBinder<E extends Enum<?>> implements ValueBinder<Integer>
{
	private PropertyBinder<E> source;
	private PropertyChangeListener listener;

	public EnumOrdinalBinder(ConfigController owner, WellKnownMetaProperty<E> property) {
		super();
		source = new PropertyBinder<E>(owner, property);
		// Events from the wrapped property reach our listener through propertyChange below.
		source.setPropertyListener(this);
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#getBoundValue()
	 */
	@Override
	public Integer getBoundValue() {
		// Throws a NullPointerException if the property has no value.
		return source.getBoundValue().ordinal();
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#hasTarget()
	 */
	@Override
	public boolean hasTarget() {
		return source == null ? false : source.hasTarget();
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#setBoundValue(java.lang.Object)
	 */
	@Override
	public void setBoundValue(Integer value) {
		// The constants come from the declaring enum class of the current value, so that value must be non-null.
		// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		Enum[] values = source.getBoundValue().getDeclaringClass().getEnumConstants();	
		source.setBoundValue((E)values[value]);
	}

	/* (non-Javadoc)
	 * @see com.garvozo.factorysql.designer.model.binders.ValueBinder#setPropertyListener(java.beans.PropertyChangeListener)
	 */
	@Override
	public void setPropertyListener(PropertyChangeListener propertyListener) {
		listener = propertyListener;
	}
	
	// Listener stuff  This event will propagate from the wrapped up property
	// chain and forward ourselves as the PropertyChangeListener

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Forwarded unchanged, so the event holds the enum values, not ordinals.
		if (listener != null)
			listener.propertyChange(evt);		
	}

	@Override
	public boolean isModified() {
		return source.isModified();
	}	
}
