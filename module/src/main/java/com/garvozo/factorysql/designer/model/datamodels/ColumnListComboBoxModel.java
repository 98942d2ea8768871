/*
 * Combo box model that lists the column names of the table currently held by a SchemaContext. It
 * fills itself once in the constructor and again on each "columns" property change, both times
 * through refreshData. The selected item is stored separately from the list. A case-insensitive
 * name search gives the index that is reported in the change event.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.db.schema.Column;
import com.garvozo.ignition.common.db.schema.Table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ColumnListComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private List<Column> columns;
	private Object selectedItem;
	protected String lastDatasource = null;
	protected SchemaContext schema;
	
	public ColumnListComboBoxModel(SchemaContext schemaContext) {
		this.schema = schemaContext;
		schema.addPropertyChangeListener("columns", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				refreshData();
			}
		});
		refreshData();
		
	}
	
	protected void refreshData() {
		Table t = schema.getTableInfo();
		// With no table info, columns becomes null and getSize reports 0.
		columns = t==null?null:t.getColumns();
		notifyColumnsChanged();
	}
	
	protected void notifyColumnsChanged() {
		fireContentsChanged(this, 0, columns==null?0:columns.size());
	}
	
	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selectedItem = anItem;
		// The selection is stored as given even if it matches no column; ndx is -1 when the item
		// is null, there are no columns, or no name matches.
		int ndx = anItem == null || columns==null ? -1 : indexOfName(TypeUtilities.toString(anItem));		
		fireContentsChanged(this, ndx, ndx);
	}

	/**
	 * Returns the index of the first column whose name matches ignoring case, so "ID" finds "id";
	 * returns -1 when none match.
	 */
	protected int indexOfName(String name) {
		int ret = -1;
		if (columns != null)
			for (int i = 0; i < columns.size(); i++)
				if (columns.get(i).getName().equalsIgnoreCase(name)) {
					ret = i;
					break;
				}
		return ret;
	}
	
	@Override
	public Object getElementAt(int index) {
		// Elements are column names, not Column objects.
		return index < columns.size() ? columns.get(index).getName() : null;
	}

	@Override
	public int getSize() {
		return columns == null ? 0 : columns.size();
	}
}
