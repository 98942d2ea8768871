/*
 * Presents titled, expandable sections, each wrapping a caller-supplied JTable, as rows of a
 * one-column hierarchical table. Sections are appended through addSection and indexed by insertion
 * order. TopModel reads titles and row counts from that list, and TopComponentFactory builds and
 * tears down each expanded section's child view. While a section is expanded, its table gets the
 * shared controller and its selection model joins a common ListSelectionModelGroup; collapsing
 * undoes both. Each SectionInfo listens to its table's model so the parent row's "Title (count)"
 * text is redrawn when the data changes broadly.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.BundleUtil;
import com.jidesoft.grid.HierarchicalPanel;
import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.ListSelectionModelGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class GroupItemHierarchialTable extends HierarchicalTable {
	ConfigController controller;
	private List<SectionInfo> sections;
	private TopModel topModel;
	ListSelectionModelGroup selectionGroup;
	
	public GroupItemHierarchialTable(ConfigController controller) {
		this.controller = controller;
		sections = new ArrayList<SectionInfo>();
		selectionGroup = new ListSelectionModelGroup();
		setSortable(false);
		topModel = new TopModel();
		setModel(topModel);
		setTableHeader(null);
		setBorder(null);
		setRowHeight(20);
		setFont(new Font("Dialog", Font.BOLD, 11));
		setForeground(Color.WHITE);
		setBackground(Color.DARK_GRAY);
		
		setComponentFactory(new TopComponentFactory());
		setSelectRowWhenToggling(false);
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		setColumnSelectionAllowed(false);
		setRowAutoResizes(true);
	}
	
	/**
	 * The new section's row is its position in the list, so the model is told of exactly that one
	 * inserted row.
	 */
	public void addSection(String titleKey, JTable component) {
		sections.add(new SectionInfo(titleKey, component, sections.size()));
		topModel.fireTableRowsInserted(sections.size() - 1, sections.size() - 1);
	}
	
	/**
	 * Only sections already added receive the menu; sections added afterwards keep their own.
	 */
	@Override
	public void setComponentPopupMenu(JPopupMenu popup) {
		super.setComponentPopupMenu(popup);
		
		for(SectionInfo info : sections) {
			info.getComponent().setComponentPopupMenu(popup);
		}
	}

	protected class SectionInfo implements TableModelListener {
		private String titleKey;
		private JTable component;
		private int row;
		
		public SectionInfo(String titleKey, JTable component, int row) {
			this.titleKey = titleKey;
			this.component = component;
			this.row = row;
			component.getModel().addTableModelListener(this);
		}
		
		/**
		 * Events with column ALL_COLUMNS (row inserts, deletes and whole-data changes) or first
		 * row HEADER_ROW (structure changes) redraw the parent row so its count follows.
		 * Single-cell updates are ignored because they leave the count unchanged.
		 */
		public void tableChanged(TableModelEvent e) {
			if (e.getColumn() < 0 || e.getFirstRow() < 0) {
				refreshRow(row);
			}
		}

		public String getTitleKey() {
			return titleKey;
		}

		public JTable getComponent() {
			return component;
		}
	}
	
	protected class TopComponentFactory implements HierarchicalTableComponentFactory {

		/**
		 * The value argument is the row index from getChildValueAt, but the section is looked up
		 * by row directly.
		 */
		public Component createChildComponent(HierarchicalTable table, Object value, int row) {
			JTable c = sections.get(row).getComponent();
			
			selectionGroup.add(c.getSelectionModel());
			c.setBorder(null);
			c.setShowGrid(false);
			c.setMinimumSize(new Dimension(50, 75));
			
			// Tables that are ConfigViews hold the controller only while expanded;
			// destroyChildComponent clears it again.
			if (c instanceof ConfigView) {
				((ConfigView)c).setConfigController(controller);
			}
			
			JScrollPane pane = new JScrollPane(c);
			// The scroll pane copies the table's transfer handler and popup, so drops and
			// right-clicks on the scroll pane area behave as they do on the table.
			pane.setTransferHandler(c.getTransferHandler());
			pane.setComponentPopupMenu(c.getComponentPopupMenu());
			pane.setPreferredSize(new Dimension(100, 150));
			pane.setBorder(new LineBorder(Color.GRAY, 0));
			
			return new HierarchicalPanel(pane) ;
		}

		public void destroyChildComponent(HierarchicalTable table, Component component, int row) {
			JTable c = sections.get(row).getComponent();
			
			if (c instanceof ConfigView) {
				((ConfigView)c).setConfigController(null);
			}
			
			selectionGroup.remove(c.getSelectionModel());
		}
		
	}
	
	protected class TopModel extends AbstractTableModel implements HierarchicalTableModel {

		public TopModel() {
		}

		/**
		 * Every row is expandable, and its child value is just its row index, which the factory
		 * uses to find the section.
		 */
		public Object getChildValueAt(int row) {
			return row;
		}

		public boolean hasChild(int arg0) {
			return true;
		}

		public boolean isExpandable(int arg0) {
			return true;
		}

		public boolean isHierarchical(int arg0) {
			return true;
		}
		
		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return sections.size();
		}

		/**
		 * Shows the localized title and the section table's current row count, e.g. "Items (3)"
		 * for a three-row table.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return String.format("%s (%d)", 
					BundleUtil.get().getStringLenient(sections.get(rowIndex).getTitleKey()), 
					sections.get(rowIndex).getComponent().getRowCount());
		}
	}
}
