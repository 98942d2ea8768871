package com.garvozo.factorysql.designer.model.renderers;

import com.garvozo.factorysql.common.config.ItemConfig;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell editor for the item name column. The cell value is the item itself; the editor shows and
 * returns its name as text.
 */
public class ItemNameEditor extends DefaultCellEditor {

	public ItemNameEditor() {
		super(new JTextField());
		setClickCountToStart(2);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Object text = value instanceof ItemConfig ? ((ItemConfig) value).getName() : value;
		return super.getTableCellEditorComponent(table, text, isSelected, row, column);
	}
}
