package com.garvozo.factorysql.designer.model.renderers;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.util.GroupIconUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer for item configs: the item type's icon and the item name, as ItemNameRenderer
 * shows them in tables. Any other value shows its string form.
 */
public class ItemConfigListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ItemConfig) {
			ItemConfig item = (ItemConfig) value;
			ItemTypeDescriptor desc = GroupTypeRegistry.getInstance().getItemDescriptor(item.getTypeKey());
			setIcon(desc == null ? GroupIconUtil.getIcon("tag_question", "16") : desc.getIcon(ImageDescription.Plain_16));
			setText(item.getName());
		}
		return this;
	}
}
