/*
 * Shows the item configurations from the controller's CONFIGURED_ITEMS property as a Swing table,
 * with one row per item. Column 0 is a display name and each later column is one meta property
 * read from the item's properties. The item array is cached in the model. On each CONFIGURED_ITEMS
 * change the listener replaces the array and then fires fireTableDataChanged, so attached tables
 * read the rows again.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

public class BasicItemConfigTableModel extends AbstractTableModel {

	private ConfigController controller;
	/**
	 * Column c (c >= 1) is backed by metaProps[c-1], so the order of this array sets the column
	 * order.
	 */
	private WellKnownMetaProperty<?>[] metaProps;
	private ItemConfig[] items;
	
	public BasicItemConfigTableModel(ConfigController controller) {
		this.controller = controller;
		//Column 0 is the item name, the remaining columns come from these metaProperties
		metaProps = new WellKnownMetaProperty[] {CommonGroupProperties.ITEM_COMPARISON_MODE, CommonItemProperties.TARGET_NAME};
		//reload the items whenever the configured items of the model change
		if (controller != null) {
			// Items are read now and reloaded on each CONFIGURED_ITEMS change.
			// With a null controller it always stays empty.
			items = controller.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
			controller.addPropertyChangeListener(CommonGroupProperties.CONFIGURED_ITEMS.getName(), new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The listener reads the whole array again instead of using the event's value;
					// fireTableDataChanged is needed so a table picks up a changed row count.
					items = getController().getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
					fireTableDataChanged();
				}
			});
		}
	}
	
	protected ConfigController getController() {
		return controller;
	}
	@Override
	public int getColumnCount() {
		// With the two meta properties set in the constructor this gives 3 columns: the name plus
		// one per property.
		return metaProps == null?0:metaProps.length+1;
	}

	
	@Override
	public int getRowCount() {
		return items == null?0:items.length;
	}

	@Override
	public String getColumnName(int column) {
		// Example: column 2 maps to metaProps[1], TARGET_NAME, so the header key is
		// "fsql.metaprops." plus that property's name; column 0 uses the key "NAME".
		String key = column == 0?"NAME":metaProps[column-1].getName();
		return BundleUtil.get().getStringLenient("fsql.metaprops."+key);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) return String.class;
		else {
			// The column class is the runtime class of the property's default value, which lets a
			// table choose a matching renderer; a null default falls back to String.
			Object value = metaProps[columnIndex-1].getDefault().getValue();
			if (value != null) return value.getClass();
			else return String.class;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			ItemConfig ic = items[rowIndex];
			// The name column uses the driving tag definition's name if there is one, and
			// otherwise the driving tag path property.
			TagDefinition tagDef = CommonItemProperties.DRIVING_TAG_DEF.getValueFrom(ic.getProperties());
			if (tagDef != null) return tagDef.getName();
			else return CommonItemProperties.DRIVING_TAG_PATH.getValueFrom(ic.getProperties());
		}
		else return metaProps[columnIndex-1].getValueFrom(items[rowIndex].getProperties());
	}
}
