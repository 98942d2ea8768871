/*
 * Shows item configurations in table cells as a type icon plus name; any other value shows as its
 * toString text without an icon, and null as empty text.
 */
package com.garvozo.factorysql.designer.model.renderers;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.util.GroupIconUtil;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemNameRenderer extends DefaultTableCellRenderer {

	public ItemNameRenderer() {

	}

	protected Icon getIcon(ItemConfig item) {
		ItemTypeDescriptor desc = GroupTypeRegistry.getInstance().getItemDescriptor(item.getTypeKey());
		if (desc == null) {
			// Unknown type keys get a fixed question icon rather than none.
			return GroupIconUtil.getIcon("tag_question","16");
		} else {
			return desc.getIcon(ImageDescription.Plain_16);
		}

	}

	protected String getDisplayText(ItemConfig item) {
		return item.getName();
	}

	protected void setValue(Object value) {

		String txt = null;
		Icon icon = null;

		if (value != null) {
			if (ItemConfig.class.isAssignableFrom(value.getClass())) {
				ItemConfig item = (ItemConfig) value;
				icon = getIcon(item);
				txt = getDisplayText(item);

			} else {
				txt = value.toString();
			}
		}

		// Setting the icon on every call, null for non-items, keeps a reused renderer from
		// carrying over the previous cell's icon.
		super.setIcon(icon);
		super.setValue(txt);
	}
}
