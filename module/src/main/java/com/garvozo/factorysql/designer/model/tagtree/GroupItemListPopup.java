/*
 * Shows the configured items of the controller's current target in a popup list, refreshed
 * whenever the controller fires a change event whose property name is null or empty. The list
 * model holds no data of its own and reads the shared items array, so refreshChildren replaces
 * that array and then installs a fresh model.
 */
package com.garvozo.factorysql.designer.model.tagtree;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.renderers.ItemConfigListCellRenderer;
import com.jidesoft.popup.JidePopup;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class GroupItemListPopup extends JidePopup {

	JList list;
	/**
	 * Null until the first refresh, which the model reports as zero rows.
	 */
	ItemConfig[] items;
	ConfigController controller;

	public GroupItemListPopup(ConfigController controller) {
		this.controller = controller;

		list = new JList(new SimpleItemListModel());
		list.setPreferredSize(new Dimension(100, 100));
		list.setCellRenderer(new ItemConfigListCellRenderer());

		JScrollPane pane = new JScrollPane(list);
		pane.setBorder(null);
		getContentPane().add(pane);

		controller.addPropertyChangeListener(null, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName() == null || "".equals(evt.getPropertyName())) {
					refreshChildren();
				}
			}
		});

	}

	protected void refreshChildren() {
		// With no target the previous array and model stay in place.
		if (controller.hasTarget()) {
			items = controller.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
			// A new model makes the list read the new array's size and cells.
			list.setModel(new SimpleItemListModel());
		}
	}

	protected class SimpleItemListModel extends AbstractListModel {
		@Override
		public Object getElementAt(int index) {
			return items[index];
		}

		@Override
		public int getSize() {
			return items == null ? 0 : items.length;
		}
	}

}
