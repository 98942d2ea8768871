/*
 * Presents the table names of a schema context as combo-box entries. The list is re-read from the
 * context on each "table_list" change, followed by a contents-changed event, while the selected
 * item is stored separately and need not be in the list.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.SchemaContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class TableListComboBoxModel extends AbstractListModel implements ComboBoxModel	{

	private List<String> tables;

	private Object selectedItem;
	
	protected String lastDatasource = null;
	
	protected SchemaContext schema;
	
	public TableListComboBoxModel(SchemaContext schemaContext) {
		super();
		this.schema = schemaContext;
		schema.addPropertyChangeListener("table_list", new PropertyChangeListener()	{
			public void propertyChange(PropertyChangeEvent evt) {
				// Until the first table_list event, tables stays null, so getSize reports zero.
				tables = schema.getTables();
				notifyTablesChanged();
			}
		});
	}	
	
	protected void notifyTablesChanged()	{
		fireContentsChanged(this, 0, tables == null ? 0 : tables.size());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
		selectedItem = anItem;
		// A null item or one absent from the list gives -1, firing a change over -1 to -1.
		int ndx = (anItem == null || tables == null) ? -1 : tables.indexOf(anItem);
		fireContentsChanged(this, ndx, ndx);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		String ret = null;
		// An index at or past the end returns null.
		if(index < tables.size())	{
			ret = tables.get(index);
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return tables == null ? 0 : tables.size();
	}

}
