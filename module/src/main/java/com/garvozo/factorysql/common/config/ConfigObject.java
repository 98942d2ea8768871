package com.garvozo.factorysql.common.config;

import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Typed property access shared by groups and items; BasicConfigObject implements it over a
 * MetaPropertyCollection.
 */
public interface ConfigObject {
	
	/**
	 * The type key refers to one of the statically defined "types" of groups and items.
	 * Embedding this string in the configuration object tree allows groups and items to be
	 * instantiated by java beans deserialization.
	 * @return
	 */
	public abstract String getTypeKey();
		
	public abstract String getName();

	public abstract <T> T getPropertyValue(WellKnownMetaProperty<T> property);
	
	public abstract <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value);
	
	/**
	 * Reports whether a value was explicitly set, which getPropertyValue alone does not tell.
	 */
	public abstract boolean isPropertySet(WellKnownMetaProperty<?> property);
	
	public abstract void setGenericProperty(MetaProperty prop);
	
	public abstract MetaProperty getGenericProperty(String name);
	
	/**
	 * Removes a property by its key name.
	 */
	public abstract void unsetProperty(String name);

	
}
