/*
 * Adds a selection to the property-backed list model so it can serve a JComboBox. The selected
 * object is held here and is not required to be one of the values. The listener from
 * createPropertyChangeListener loads the value set from the controller again, reapplies the
 * selection, and then reports the whole list as changed.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;

public class PropertyComboBoxModel<T> extends PropertyListModel<T> 
		implements ComboBoxModel {

	private Object selectedItem = null;
	
	public PropertyComboBoxModel(ConfigController controller,
			WellKnownMetaProperty<T[]> property) {
		super(controller, property);
	}
	
	public PropertyComboBoxModel(ConfigController controller,
			WellKnownMetaProperty<T[]> property, ItemFilter<T> filter) {
		super(controller, property, filter);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected PropertyChangeListener createPropertyChangeListener() {
		return new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setValueSet(getController().getPropertyValue(getProperty()));
				// The selection is reapplied after setValueSet so its index is looked up against
				// the new values.
				setSelectedItem(selectedItem);
				fireContentsChanged(PropertyComboBoxModel.this, 0, getValueSet() == null?0:getValueSet().length);
			}
		};
	}

	@Override
	public void setSelectedItem(Object anObject) {
		selectedItem = anObject;
		int ndx = getIndexOf(selectedItem);
		// The change event covers only the index found for the new selection.
		fireContentsChanged(this, ndx, ndx);
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	

}
