/*
 * Combo box model over an ItemConfig[] property that shows each ItemConfig by its name and any
 * other element by its toString.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

public class ItemConfigComboBoxModel extends
		PropertyComboBoxModel<ItemConfig> {

	public ItemConfigComboBoxModel(ConfigController controller,
			WellKnownMetaProperty<ItemConfig[]> property,
			ItemFilter<ItemConfig> filter) {
		super(controller, property, filter);
	}

	public ItemConfigComboBoxModel(ConfigController controller,
			WellKnownMetaProperty<ItemConfig[]> property) {
		super(controller, property);
	}

	@Override
	public Object getElementAt(int index) {
		Object itm = super.getElementAt(index);
		// The selection and value handling stay in the parent; only the displayed text changes
		// here.
		return itm instanceof ItemConfig?((ItemConfig) itm).getName():itm.toString();
	}

	
}
