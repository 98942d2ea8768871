package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import java.beans.PropertyChangeEvent;

/**
 * Use with the checkbox that turns on/off the custom text field for specifying the
 * index.column property.  The value can only be set while the custom flag is enabled;
 * otherwise a name derived from the table name is shown.
 */
public class CustomIndexBinder extends PropertyBinder<String> {

	/**
	 * Old value for the next forwarded event. It starts as null, so the first event carries a null
	 * old value. It only advances while a listener is set.
	 */
	private String lastVal = null;

	public CustomIndexBinder(ConfigController owner) {
		super(owner, CommonGroupProperties.INDEX_COLUMN);
		// The derived name depends on the table name and the custom flag, so changes to either
		// must refresh it. The superclass already listens to INDEX_COLUMN.
		getConfigController().addPropertyChangeListener(CommonGroupProperties.TABLE_NAME.getName(), this);
		getConfigController().addPropertyChangeListener(CommonGroupProperties.CUSTOM_INDEX_COLUMN.getName(), this);
	}

	@Override
	public String getBoundValue() {

		String temp = "";
		if (hasTarget() == true) {		
			// The unboxing cast throws a NullPointerException if the custom flag has no value.
			if (getConfigController().getPropertyValue(CommonGroupProperties.CUSTOM_INDEX_COLUMN)) {
				temp = getConfigController().getPropertyValue(CommonGroupProperties.INDEX_COLUMN);
			} else {				
				String tableName = getConfigController().getPropertyValue(CommonGroupProperties.TABLE_NAME);
				if (tableName == null) 
					tableName = "";
				else {
					// Strip any qualifier before the last dot
					int dotNdx = tableName.lastIndexOf(".");
					// Requiring dotNdx > 0 keeps a name with only a leading dot as it is. For
					// example, "dbo.Orders" yields "orders_ndx".
					if (dotNdx > 0)
						tableName = tableName.substring(dotNdx + 1);
				}
				
				//  Format the column index name in the form of <table>_ndx as a reflection of how it
				//  will be assigned to the column definition (if it hasn't been changed).
				temp = String.format("%s_ndx", tableName).toLowerCase();
			}
		} 
		return temp;
	}

	@Override
	public void setBoundValue(String value) {
		if (hasTarget() == true) {
			// Writes are dropped while the custom flag is off, so the derived name is never
			// stored.
			if (getConfigController().getPropertyValue(CommonGroupProperties.CUSTOM_INDEX_COLUMN)) {
				super.setBoundValue(value);
			}
		} 
	}

	/**
	 * Calculate the current value and report it as a change of the index column
	 * property to the listener.
	 * 
	 * @param evt Information about what's changed
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String newVal = getBoundValue();

		if (getPropertyListener() !=  null) {
			// The event is always named INDEX_COLUMN, whichever of the three properties changed.
			getPropertyListener().propertyChange(new PropertyChangeEvent(this, CommonGroupProperties.INDEX_COLUMN.getName(), lastVal, newVal));
			lastVal = newVal;
		}
	}

}
