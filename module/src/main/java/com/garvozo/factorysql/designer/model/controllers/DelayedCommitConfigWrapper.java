package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.designer.model.undo.ItemModificationUndoAction;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.util.CloneUtil;
import com.garvozo.ignition.designer.UndoManager;

/**
 * A configuration wrapper that caches changes to the target config until applyChanges() is invoked.
 * If it is determined no changes should be committed, nothing needs explicitly be done.
 */
public class DelayedCommitConfigWrapper<CT extends ConfigObject> implements DesignTimeConfigObject
{

	protected CT source;
	protected MetaPropertyCollection modified = new MetaPropertyCollection();
	/**
	 * Holds copies of source values already read, so repeated reads return the same copy and edits
	 * to it stay out of source.
	 */
	protected MetaPropertyCollection cloned = new MetaPropertyCollection();


	public DelayedCommitConfigWrapper(CT target)
	{
		assert target != null;
		source = target;
	}


	public CT getSourceObject()
	{
		return source;
	}


	/**
	 * Determines if there are pending changes not yet applied to the original source object.
	 * 
	 * @return whether or not pending changes exist in this wrapper.
	 */
	public boolean hasChanges()
	{
		return modified.size() > 0;
	}


	public boolean isModified()
	{
		return hasChanges();
	}


	/**
	 * Transfers all property changes from this wrapper to its source object.
	 */
	public void applyChanges()
	{
		// Built before the collections are replaced. resetChanges assigns new collections rather
		// than clearing, so this action keeps the applied set. With nothing pending there is no step.
		if (hasChanges())
			UndoManager.getInstance().add(new ItemModificationUndoAction(source, modified));
		// add all modifications into source group
		for (MetaProperty p : modified.getProperties().values())
			source.setGenericProperty(p);
		// clear both the modified and cloned cache collections
		resetChanges();
	}


	public void resetChanges()
	{
		// Listeners are notified only if something was pending.
		boolean mod = hasChanges();
		modified = new MetaPropertyCollection();
		cloned = new MetaPropertyCollection();
		if (mod)
			notifyModifiedChanged();
	}


	public String getName()
	{
		return source == null ? "" : source.getName();
	}


	public <T> T getPropertyValue(WellKnownMetaProperty<T> property)
	{
		// Lookup order is modified, then cloned, then source.
		if (modified.contains(property))
			return property.getValueFrom(modified);

		T ret;
		if (cloned.contains(property))
			ret = property.getValueFrom(cloned);
		else
		{
			ret = (T)CloneUtil.cloneIfPossible(source.getPropertyValue(property));
			// Cached so later reads return this same copy.
			cloned.set(property, ret);
		}
		return ret;
	}


	public boolean isPropertySet(WellKnownMetaProperty<?> property)
	{
		return modified.contains(property) || source.isPropertySet(property);
	}


	public String getTypeKey()
	{
		return source.getTypeKey();
	}


	public void setGenericProperty(MetaProperty property)
	{
		MetaProperty oldProp = source.getGenericProperty(property.getName());
		// Setting a property back to the source value drops the pending change, so hasChanges
		// turns false once all edits are reverted.
		if (oldProp != null && TypeUtilities.equals(oldProp.getValue(), property.getValue()))
		{
			modified.unsetProperty(property.getName());
		}
		else
		{
			modified.set(property);
		}
		notifyModifiedChanged();
	}


	public MetaProperty getGenericProperty(String name)
	{
		if (modified.contains(name))
			return modified.get(name);
		else if (cloned.contains(name))
			return cloned.get(name);
		return source.getGenericProperty(name);
	}


	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value)
	{
		T oldVal = source.getPropertyValue(property);
		// Same rule as setGenericProperty: a value equal to the source removes the pending entry.
		if (!TypeUtilities.equals(oldVal, value))
			modified.set(property, value);
		else
			modified.unsetProperty(property.getName());

		notifyModifiedChanged();
	}


	public void unsetProperty(String name)
	{
		modified.unsetProperty(name);
		notifyModifiedChanged();
	}


	/**
	 * Hook for subclasses; called after every change to the pending set.
	 */
	public void notifyModifiedChanged()
	{
	}


	public boolean isIntersection()
	{
		return false;
	}


	@SuppressWarnings("unchecked")
	public boolean isPropertyModified(WellKnownMetaProperty<?> property)
	{
		return modified.contains(property);
	}


	public void resetModification(WellKnownMetaProperty<?> property)
	{
		this.unsetProperty(property.getName());
	}
}
