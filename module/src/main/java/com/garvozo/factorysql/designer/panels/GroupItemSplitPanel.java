/*
 * Stacks titled table sections vertically in a split pane without grippers. Each addSection wraps
 * the table in a scroll pane under a dark title bar, optionally followed on the same row by a
 * caller's control panel. The title text is refilled with a count whenever the table reports its
 * visible row count.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.jidesoft.swing.JideSplitPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class GroupItemSplitPanel extends JideSplitPane {

	public GroupItemSplitPanel() {
		super();
		
		setOrientation(JideSplitPane.VERTICAL_SPLIT);
		setContinuousLayout(true);
		setShowGripper(false);
		setOneTouchExpandable(false);
	}
	
	public void addSection(String titleKey, JTable itemTable) {
		addSection(titleKey, itemTable, null);
	}
	
	public void addSection(String titleKey, JTable itemTable, JPanel controlPanel) {
		 JPanel panel = new JPanel(new MigLayout("ins 0, gap 0px 0px"));
		 JLabel title = new TableCountLabel(titleKey, itemTable);
		 
		 title.setOpaque(true);
		 title.setPreferredSize(new Dimension(20, 20));
		 title.setMaximumSize(new Dimension(100000, 20));
		 title.setFont(new Font("Dialog", Font.BOLD, 11));
		 title.setForeground(Color.WHITE);
		 title.setBackground(Color.DARK_GRAY);
		 
		 panel.setBackground(Color.DARK_GRAY);
		 // Without a control panel the title ends the row itself; otherwise the control panel sits
		 // beside it and ends the row.
		 panel.add(title, "height 20px!,gapx 0px, growx" + (controlPanel == null ? ", wrap" : ""));
		 
		 if (controlPanel != null) {
			 controlPanel.setBackground(Color.DARK_GRAY);
			 panel.add(controlPanel, "height 20px!, wrap");
		 }
		 
		 itemTable.setBorder(null);
		 itemTable.setShowGrid(false);
		 
		 itemTable.setMinimumSize(new Dimension(50, 75));
		 
		 JScrollPane pane = new JScrollPane(itemTable);
		 // The name uses the title text as it reads when the section is added.
		 pane.setName("TransactionGroup-" + title.getText());
		 pane.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		 // Copying the table's transfer handler and popup lets the scroll pane's area accept the
		 // same drops and show the same menu.
		 pane.setTransferHandler(itemTable.getTransferHandler());
		 pane.setComponentPopupMenu(itemTable.getComponentPopupMenu());
		 
		 panel.add(pane, "span 3, grow, push");
		 addPane(panel);
	}
	
	/**
	 * Listens for a "visibleRowsChanged" property change on the table and formats the localized
	 * key with its new Integer value through setText(key, cnt).
	 */
	protected class TableCountLabel extends LocalizedLabel {
		String key;
		
		public TableCountLabel(String key, JTable source) {
			super(key);
			this.key = key;
			source.addPropertyChangeListener("visibleRowsChanged", new PropertyChangeListener() {
				
				public void propertyChange(PropertyChangeEvent evt) {
					refreshCount((Integer)evt.getNewValue());
				}
			});
		}
		
		protected void refreshCount(int cnt) {
			setText(key, cnt);
		}
	}
}
