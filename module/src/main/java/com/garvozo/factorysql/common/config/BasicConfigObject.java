/*
 * Serves as a general ConfigObject that keeps a type key plus a MetaPropertyCollection, and sends
 * every typed and untyped property access through that collection. The name is not a field:
 * getName and setName read and write CommonItemProperties.NAME inside the collection. An instance
 * can be built empty for XML persistence, from a type key, from a key and a name, or from another
 * instance.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.xmlserialization.Transient;

import java.io.Serializable;

public class BasicConfigObject implements Serializable, ConfigObject  {


	private String			typeKey;
	
	/**
	 * Never null: it starts as an empty collection, the copy constructor assigns a new one, and
	 * setProperties swaps a null argument for an empty one, so the accessors call into it without
	 * checks.
	 */
	private MetaPropertyCollection	properties = new MetaPropertyCollection();
	
	
	// Empty constructor for XML persistence
	public BasicConfigObject() {
	}
	
	
	/**
	 * Copy constructor - shallow copy!!
	 * @param source
	 */
	public BasicConfigObject(BasicConfigObject source)
	{
		this.typeKey = source.getTypeKey();
		this.properties = new MetaPropertyCollection( source.getProperties() );
	}
	
	public BasicConfigObject(String typekey) 
	{
		this.typeKey = typekey;
	}
	
	
	public BasicConfigObject(String typekey, String name) {
		this.typeKey = typekey;
		// This works inside a constructor because the properties field initializer has already
		// run; for example, new BasicConfigObject(key, "Pump1") ends with NAME set to "Pump1" in
		// the collection.
		setName(name);
	}

	
	@Override
	public String getTypeKey() {
		return typeKey;
	}
	

	public void setTypeKey(String key) {
		this.typeKey = key;
	}
	
	
	public MetaPropertyCollection getProperties() {
		return properties;
	}


	public void setProperties(MetaPropertyCollection props) {
		if(props == null)
			props = new MetaPropertyCollection();
		
		this.properties = props;
	}
	
	
	// =============================================================================================
	// Property accessors
	// =============================================================================================

	@Override
	public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
		return property.getValueFrom( getProperties() );
	}
	

	@Override
	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) 
	{
		getProperties().set(property, value );
	}
	
	
	@Override
	public void setGenericProperty(MetaProperty mp) {
		getProperties().set(mp);
	}
	
	@Override
	public MetaProperty getGenericProperty(String name) {
		return getProperties().get(name);
	}
	@Override
	public void unsetProperty(String name) {
		getProperties().unsetProperty(name);
	}

	@Override
	public boolean isPropertySet(WellKnownMetaProperty<?> property) {
		return getProperties().isSet( property );
	}
	
	// =============================================================================================
	
	@Override
	@Transient
	public String getName() {
		return getPropertyValue( CommonItemProperties.NAME );
	}
	
	@Transient
	public void setName(String name) {
		setPropertyValue( CommonItemProperties.NAME, name );
	}
	
	
}
