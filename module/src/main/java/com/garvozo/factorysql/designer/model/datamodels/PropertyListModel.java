package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * <p>Extended AbstractListModel that represents the value of a Property for a 
 * specified controller, listening and acting upon changes to that property.
 */
public class PropertyListModel<T> extends AbstractListModel	{

	/**
	 * The model only reads this controller's value for the given property and listens for that
	 * property's change events.
	 */
	private ConfigController controller;
	
	private WellKnownMetaProperty<T[]> property;
	
	private T[] values;
	
	private ItemFilter<T> itemFilter = null;
	
	/**
	 * Constructor.
	 * 
	 * @param controller the <code>ConfigController</code> to lookup the value from
	 * @param property the <code>MetaProperty</code> value to extract
	 */
	public PropertyListModel(ConfigController controller, WellKnownMetaProperty<T[]> property)	{
		this(controller, property, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param controller the <code>ConfigController</code> to lookup the value from
	 * @param property the <code>MetaProperty</code> value to extract
	 * @param filter the optional <code>ItemFilter</code> for filtering certain item results out of the result set
	 */
	public PropertyListModel(ConfigController controller, WellKnownMetaProperty<T[]> property, ItemFilter<T> filter)	{
		this.controller = controller;
		this.property = property;
		this.itemFilter = filter;
		if(filter != null)	{
			// Filter events refresh the model only if their property name is null, empty or equal
			// to the watched property.
			filter.addFilterChangeListener(createPropertyChangeListener());
		}
		
		controller.addPropertyChangeListener(property.getName(), createPropertyChangeListener());
		// itemFilter is assigned above first, so the initial load is already filtered.
		setValueSet(getController().getPropertyValue(getProperty()));
	}
	
	/**
	 * Create the property change listener.
	 * 
	 * @return the <code>PropertyChangeListener</code> to attach to the underlying property
	 */
	protected PropertyChangeListener createPropertyChangeListener()	{
		return new PropertyChangeListener()	{
			public void propertyChange(PropertyChangeEvent evt) {
				// A null or empty name is treated as a change to everything. The name match
				// ignores case.
				if(evt.getPropertyName() == null || 
				   "".equals(evt.getPropertyName()) ||
				   property.getName().equalsIgnoreCase(evt.getPropertyName()))	{
					refreshData();
				}
			}
		};
	}
	
	/**
	 * Handle the refresh steps for loading the underlying value from the <code>ConfigController</code>.
	 */
	public void refreshData()	{
		setValueSet(getController().getPropertyValue(getProperty()));
		// The upper bound is the new length, or 0 when nothing remains after filtering.
		fireContentsChanged(this, 0, values == null ? 0 : values.length);
	}
	
	/**
	 * Set the underlying value set directly
	 * 
	 * @param values the values (if any) to set to the model
	 */
	protected void setValueSet(T[] values)	{
		
		T[] toSet = values;
				
		// Filter out items that are not applicable, if this has been configured
		if(itemFilter != null && values != null)	{
			
			List<T> passes = new ArrayList<T>();
			
			for(int i = 0; i < values.length; i++)	{
				if(itemFilter.isItemApplicable(values[i]))	{
					passes.add(values[i]);
				}
			}
			
			if(passes.size() > 0)	{
				// The array's component type comes from the source array's component type,
				// so every passing item can be stored in it.
				Class<?> itemType = values.getClass().getComponentType();
				int len = passes.size();
				
				@SuppressWarnings("unchecked")
				T[] resultArray = (T[])Array.newInstance(itemType, len);
				
				for(int i = 0; i < len; i++)	{
					Array.set(resultArray, i, passes.get(i));
				}
				
				toSet = resultArray;
			}
			else	{
				// When every item is filtered out, values becomes null rather than an empty array,
				// and getSize() reports 0.
				toSet = null;
			}
		}
		
		this.values = toSet;
	}
	
	/**
	 * Gets the underlying value set directly
	 * 
	 * @return the values backed by this model 
	 */
	public T[] getValueSet()	{
		return this.values;
	}

	/**
	 * Get the property to which this model is attached
	 * 
	 * @return the property to be listened to
	 */
	protected WellKnownMetaProperty<T[]> getProperty() {
		return property;
	}

	/**
	 * Gets the controller to which this model is attached
	 * 
	 * @return the controller listened to
	 */
	protected ConfigController getController() {
		return controller;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		// This assumes values is non-null. When getSize() is 0, values may be null and this
		// throws.
		return values[index];
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return values == null ? 0 : values.length;
	}
	
	/**
	 * Return the index of the object found to match the
	 * passed object in this model.  
	 * 
	 * @param obj the object in search
	 * @return the index of the object found within this model
	 */
	public int getIndexOf(Object obj)	{
		if(values != null)	{
			// Compared with TypeUtilities.equals rather than a plain .equals
			for(int i = 0; i < values.length; i++)	{
				if(TypeUtilities.equals(values[i], obj))	{
					return i;
				}
			}
		}
		return -1;
	}
	
}
