package com.garvozo.factorysql.designer.model.config.multiselect;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.util.CloneUtil;

import java.util.List;

/**
 * A wrapper that provides a ConfigObject interface over a list of ConfigObject instances. The goal here is to apply
 * common modifications to N items at the same time.
 */
public class MultiselectConfigObject implements ConfigObject
{

	// Set of object instances to be wrapped
	protected List<? extends ConfigObject> configObjects;

	// Current type key.
	private String typeKey;


	public MultiselectConfigObject(List<? extends ConfigObject> configObjects, boolean intersectTypeKey)
	{
		this.configObjects = configObjects;
		// When intersectTypeKey is false the key is always "_MULTISELECT_", even if every item
		// shares one type. getTypeKeyIntersection reads configObjects, so it must run after the
		// field is assigned.
		this.typeKey = intersectTypeKey ? getTypeKeyIntersection() : "_MULTISELECT_";
	}

	@Override
	public String getName()
	{
		// Only exactly one item shows its own name; an empty list also reports "Multiple Items".
		return configObjects.size() != 1 ? "Multiple Items" : configObjects.get(0).getName();
	}

	@Override
	public String getTypeKey()
	{
		return typeKey;
	}

	@Override
	public MetaProperty getGenericProperty(String name)
	{
		WellKnownMetaProperty<?> prop = WellKnownPropertyDirectory.getProperty(name);
		MetaProperty ret = getPropertyIntersection(prop);

		return ret;
	}

	@Override
	public <T> T getPropertyValue(WellKnownMetaProperty<T> property)
	{
		MetaProperty p = getPropertyIntersection(property);
		// A null intersection means there are no objects, so the property's default value is
		// returned.
		return p == null ? (T)property.getDefault().getTypedValue() : (T)p.getValue();
	}

	/**
	 * Get a copy of the provided property as shared by all of the config objects. If the objects do not all hold an
	 * equal property, the property's default is returned. Returns null if there are no objects.
	 * @param property The property to retrieve and verify
	 */
	public <T> MetaProperty getPropertyIntersection(WellKnownMetaProperty<T> property)
	{
		if (property != null && configObjects.size() > 0)
		{
			// Fall back to the default if the first object does not hold the property
			MetaProperty root = configObjects.get(0).getGenericProperty(property.getName());
			if (root == null) root = property.getDefault();

			for (int i=1; i<configObjects.size(); i++)
			{
				MetaProperty p = configObjects.get(i).getGenericProperty(property.getName());
				// A later object lacking the property gives p as null, which does not equal root,
				// so the default is returned.
				if (!root.equals(p))
					return property.getDefault();
			}
			// A copy is returned where possible so edits to the result do not reach the first
			// object.
			return (MetaProperty)CloneUtil.cloneIfPossible(root);
		}
		return null;
	}

	@Override
	public void setGenericProperty(MetaProperty property) {
			// Apply the given metaProperty to all objects
		for(ConfigObject c : configObjects) {
			c.setGenericProperty(property);
		}
	}

	@Override
	public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
		for(ConfigObject c : configObjects) {
			c.setPropertyValue(property, value);
		}
	}

	@Override
	public boolean isPropertySet(WellKnownMetaProperty<?> property) {
		for(ConfigObject c : configObjects) {
			// An empty list reports true, since no object says otherwise.
			if(!c.isPropertySet(property)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void unsetProperty(String name) {
		for(ConfigObject c : configObjects) {
			c.unsetProperty(name);
		}
	}

	public void resetChanges() {
		for(ConfigObject c : configObjects) {
			// Objects that are not DesignTimeConfigObject are skipped.
			if (c instanceof DesignTimeConfigObject) {
				((DesignTimeConfigObject)c).resetChanges();
			}
		}
	}


	protected String getTypeKeyIntersection()
	{
		String ret;

		if (configObjects != null && configObjects.size() > 0) {
			ret = configObjects.get(0).getTypeKey();
			for (int i = 1; i < configObjects.size(); i++) {
				// Keys compare ignoring case, so "Standard" and "STANDARD" count as one type; a
				// single object keeps its own key.
				if (!TypeUtilities.equalsIgnoreCase(ret, configObjects.get(i).getTypeKey())) {
					ret = "_MULTISELECT_";
					return ret;
				}
			}
		} else {
			 ret = "_MULTISELECT_";
		}
		return ret;
	}
}
