/*
 * Wraps one target config object for design-time editing. Each public setter applies the change
 * through its matching Internal method, which writes to the target and fires a property change.
 * When undo is enabled, the setter then records an undo action. Undo actions are given the inner
 * InternalGroupController, whose setters call only the Internal methods, so a replayed edit
 * changes the target and notifies listeners without recording a new undo step. With no target,
 * reads return null, false or the property default.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.undo.ArrayModificationUndoAction;
import com.garvozo.factorysql.designer.model.undo.PropertyEditUndoAction;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.util.CloneUtil;
import com.garvozo.ignition.designer.UndoManager;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a design-time configuration and change-tracking manager for use when editing a specific configuration
 * object.
 */
public abstract class AbstractTargetConfigController<C extends ConfigObject> extends AbstractConfigController
{

	/**
	 * Prefix for logger names; getLogger appends a class-specific suffix, and subclasses override
	 * getLogger with their own suffix.
	 */
	protected static final String MODEL_LOGGER = "sqlbridge.TransactionGroups.Model";

	private C configTarget = null;

	private boolean supportsUndo;
	private InternalGroupController internalController;


	public AbstractTargetConfigController(boolean supportsUndo)
	{
		this.supportsUndo = supportsUndo;
		// createInternalController can be overridden and runs inside this constructor, so an
		// override executes before the subclass's own field initializers and constructor body.
		internalController = createInternalController();
	}

/**
	 * Provides a group config controller object usable as undo action target.
	 */
	protected InternalGroupController createInternalController()
	{
		return new InternalGroupController();
	}


	public C getConfigTarget()
	{
		return configTarget;
	}


	/**
	 * Sets the target object for this controller. Will cause fireGlobalChangeEvent() to be invoked.
	 * 
	 * @param target The target object to set.
	 */
	public void setConfigTarget(C target)
	{
		// A null target is accepted and makes hasTarget return false.
		this.configTarget = target;
		fireGlobalChangeEvent();
	}


	/**
	 * Initiates an up-to-date state for all bindings observing this controller. Basically just fires global change
	 * event so initially the bindings get a chance to initialize.
	 */
	public void refreshBindings()
	{
		fireGlobalChangeEvent();
	}


	@Override
	public boolean hasTarget()
	{
		return configTarget != null;
	}


	protected C getTarget()
	{
		return configTarget;
	}

	
	@Override
	public abstract boolean isModified();


	@Override
	public boolean isPropertyModified(WellKnownMetaProperty<?> property)
	{
		return false;
	}


	@Override
	public boolean isIntersection()
	{
		return false;
	}


	public String getTypeKey()
	{
		return configTarget == null ? null : configTarget.getTypeKey();
	}


	public String getName()
	{
		return configTarget == null ? null : configTarget.getName();
	}


	public <T> T getPropertyValue(WellKnownMetaProperty<T> property)
	{
		if (property == null)
			return null;
		// With no target, the property's default typed value is returned, so callers get a usable
		// value instead of null.
		return configTarget == null ? (T)property.getDefault().getTypedValue() : configTarget.getPropertyValue(property);
	}


	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value)
	{
		// Two separate getDefault() results carry the before and after values for the undo action.
		// The old value is read before the internal set, so it reflects the state prior to this
		// edit.
		MetaProperty oldValue = property.getDefault();
		MetaProperty newValue = property.getDefault();
		oldValue.setValue(getPropertyValue(property));
		newValue.setValue(value);

		setPropertyValueInternal(property, value);
		// Undo recording happens here, after the change. Calls routed through
		// InternalGroupController reach setPropertyValueInternal directly and never pass this
		// point.
		storeUndoAction(oldValue, newValue);

	}


	protected <T> void setPropertyValueInternal(WellKnownMetaProperty<T> property, T value)
	{
		if (property != null && configTarget != null)
		{
			T oldValue = getPropertyValue(property);
			// The value read back from an intersection need not match every wrapped object, so an
			// equality check could wrongly skip a real write. Otherwise equal values, such as old
			// 5 and new 5, cause no write and no event.
			if ((configTarget instanceof DesignTimeConfigObject &&
					((DesignTimeConfigObject)configTarget).isIntersection()) ||	// If the target is a multiselect set property, always set it regardless of its value.
					(!TypeUtilities.equals(oldValue, value)))				// Otherwise, only set the property if there is a change in value.
			{
				configTarget.setPropertyValue(property, value);
				getLogger().debug(String.format("Group property '%s' changed.", property.getName()));
				firePropertyChange(property.getName(), oldValue, value);
			}
		}
	}


	public <T> void touchProperty(WellKnownMetaProperty<T> property)
	{
		if (property != null && configTarget != null)
		{
			// Writes the current value back unchanged and fires false-to-true. Those two always
			// differ, so PropertyChangeSupport delivers the event even though the value is the
			// same. No undo is recorded.
			configTarget.setPropertyValue(property, configTarget.getPropertyValue(property));
			getLogger().debug(String.format("Group property '%s' touched.", property.getName()));
			firePropertyChange(property.getName(), false, true);
		}
	}


	public void setGenericProperty(MetaProperty property)
	{
		// The old property is read before setGenericPropertyInternal runs, so the undo action
		// pairs the prior property with the requested one.
		MetaProperty oldValue = (MetaProperty)CloneUtil.cloneByCopyConstructor(getGenericProperty(property.getName()));
		MetaProperty newValue = (MetaProperty)CloneUtil.cloneByCopyConstructor(property);

		setGenericPropertyInternal(property);
		storeUndoAction(oldValue, newValue);

	}


	protected void setGenericPropertyInternal(MetaProperty property)
	{
		if (property != null && configTarget != null)
		{
			configTarget.setGenericProperty(property);
			// Fires false-to-true instead of the real values, so every generic set notifies
			// listeners even when nothing changed.
			firePropertyChange(property.getName(), false, true);
		}

	}


	public MetaProperty getGenericProperty(String name)
	{
		return configTarget == null ? null : configTarget.getGenericProperty(name);
	}


	public boolean isPropertySet(WellKnownMetaProperty<?> property)
	{
		return configTarget == null ? false : configTarget.isPropertySet(property);
	}


	public <T> void addArrayValues(WellKnownMetaProperty<T[]> property, T... value)
	{
		this.addArrayValuesInternal(property, value);

		// The undo action keeps the same values array and a true flag for an addition;
		// removeArrayValues records the same action with false.
		if (supportsUndo)
			UndoManager.getInstance().add(new ArrayModificationUndoAction(internalController, property, value, true));

	}


	public void unsetProperty(String name)
	{
		this.unsetPropertyInternal(name);
	}


	protected void unsetPropertyInternal(String name)
	{
		configTarget.unsetProperty(name);
	}


	protected <T> void addArrayValuesInternal(WellKnownMetaProperty<T[]> property, T... value)
	{
		if (property != null && value != null)
		{
			// The result is the current contents followed by the added values, with duplicates
			// kept: current [a, b] plus [c] gives [a, b, c]. A null current value counts as empty.
			T[] curVal = getPropertyValue(property);
			List<T> newVal = new ArrayList<T>();
			if (curVal != null)
				for (int i = 0; i < curVal.length; i++)
					newVal.add(curVal[i]);
			for (int i = 0; i < value.length; i++)
				newVal.add(value[i]);
			// toArray(value) takes its runtime type from the argument array and fills that array
			// in place when it is long enough. For example, a null current value plus [c] reuses
			// the caller's one-element array.
			setPropertyValueInternal(property, newVal.toArray(value));
		}
	}


	@SuppressWarnings("unchecked")
	public <T> void removeArrayValues(WellKnownMetaProperty<T[]> property, T... value)
	{
		this.removeArrayValuesInternal(property, value);

		if (supportsUndo)
			UndoManager.getInstance().add(new ArrayModificationUndoAction(internalController, property, value, false));

	}


	@SuppressWarnings("unchecked")
	protected <T> void removeArrayValuesInternal(WellKnownMetaProperty<T[]> property, T... value)
	{
		if (property != null && value != null)
		{
			T[] curVal = getPropertyValue(property);
			List<T> newVal = new ArrayList<T>();
			if (curVal != null)
				for (int i = 0; i < curVal.length; i++)
					newVal.add(curVal[i]);
			// List.remove drops only the first equal element for each value, so current [a, b, a]
			// minus [a] gives [b, a]. Values that are not present are ignored.
			for (int i = 0; i < value.length; i++)
				newVal.remove(value[i]);

			// The result array is sized exactly and typed from the component type of the removed
			// values' array. When nothing remains, the property is set to null, not to an empty
			// array.
			T[] newArry = (T[])Array.newInstance(value.getClass().getComponentType(), newVal.size());
			setPropertyValueInternal(property, newVal.size() > 0 ? newVal.toArray(newArry) : null);

		}
	}


	protected void storeUndoAction(MetaProperty oldVal, MetaProperty newVal)
	{
		// PropertyEditUndoAction receives the new value before the old one. Its target is
		// internalController, so anything it calls there bypasses undo recording.
		if (supportsUndo)
			UndoManager.getInstance().add(new PropertyEditUndoAction(internalController, newVal, oldVal));

	}

	/**
	 * Adapter that exposes this controller as a GroupConfigController for undo actions. Edits
	 * forward to the Internal methods and reads forward to the outer getters. Listener
	 * registration, getSchemaContext, resetChanges and resetModification do nothing or return
	 * null.
	 */
	protected class InternalGroupController implements GroupConfigController
	{

		public void addGroupStateListener(GroupStateChangeListener listener)
		{
		}


		public void removeGroupStateListener(GroupStateChangeListener listener)
		{
		}


		public void addGroupModificationListener(PropertyChangeListener listener)
		{
		}


		public void removeGroupModificationListener(PropertyChangeListener listener)
		{
		}


		public SchemaContext getSchemaContext()
		{
			return null;
		}


		public boolean isModified()
		{
			return AbstractTargetConfigController.this.isModified();

		}


		public boolean isIntersection()
		{
			return AbstractTargetConfigController.this.isIntersection();
		}


		public boolean isPropertyModified(WellKnownMetaProperty<?> property)
		{
			return AbstractTargetConfigController.this.isPropertyModified(property);
		}


		public void setGenericProperty(MetaProperty property)
		{
			AbstractTargetConfigController.this.setGenericPropertyInternal(property);
		}


		public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value)
		{
			AbstractTargetConfigController.this.setPropertyValueInternal(property, value);
		}


		public MetaProperty getGenericProperty(String name)
		{
			return AbstractTargetConfigController.this.getGenericProperty(name);
		}


		public void unsetProperty(String name)
		{
			AbstractTargetConfigController.this.unsetPropertyInternal(name);
		}


		public <T> void addArrayValues(WellKnownMetaProperty<T[]> property, T... value)
		{
			AbstractTargetConfigController.this.addArrayValuesInternal(property, value);
		}


		public <T> void removeArrayValues(WellKnownMetaProperty<T[]> property, T... value)
		{
			AbstractTargetConfigController.this.removeArrayValuesInternal(property, value);
		}


		public GroupProjectController getProjectController()
		{
			return AbstractTargetConfigController.this.getProjectController();
		}


		public boolean hasTarget()
		{
			return AbstractTargetConfigController.this.hasTarget();
		}

		public void addPropertyChangeListener(String propName, PropertyChangeListener listener)
		{
		}


		public void removePropertyChangeListener(String propName, PropertyChangeListener listener)
		{
		}


		public <T> void touchProperty(WellKnownMetaProperty<T> property)
		{
			AbstractTargetConfigController.this.touchProperty(property);
		}


		public String getName()
		{
			return AbstractTargetConfigController.this.getName();
		}


		public <T> T getPropertyValue(WellKnownMetaProperty<T> property)
		{
			return AbstractTargetConfigController.this.getPropertyValue(property);
		}


		public boolean isPropertySet(WellKnownMetaProperty<?> property)
		{
			return AbstractTargetConfigController.this.isPropertySet(property);
		}


		public String getTypeKey()
		{
			return AbstractTargetConfigController.this.getTypeKey();
		}


		public void resetChanges()
		{ // do nothing
		}


		public void resetModification(WellKnownMetaProperty<?> property)
		{ // do nothing
		}
	}


	protected Logger getLogger()
	{
		// Looks the logger up on every call; subclasses override this to log under their own name.
		return LoggerFactory.getLogger(MODEL_LOGGER + ".AbstractConfigController");
	}
}
