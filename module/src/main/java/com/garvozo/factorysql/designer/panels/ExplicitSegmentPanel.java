/*
 * Edits an ordered list of item paths held in the controller's PATH_ARRAY property, shown in a
 * two-column table of index and path. The Add, Delete and Apply buttons each build a new array
 * from the cached pathArray and write it back through the controller. None of them touches the
 * table directly: the PATH_ARRAY listener registered in the constructor re-reads the property and
 * refreshes the table. Selecting a single row copies its path into the text field, and the item
 * type combo decides which of the OPC server and browse controls are shown.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.datamodels.OpcServerComboModel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class ExplicitSegmentPanel extends AbstractSegmentPanel implements ListSelectionListener {
	private JTextField itemPath;
	private JTable table;
	private ConfigComboBox<SegmentItemType> itemType;
	private ConfigComboBox<String> opcServer;
	private OpcServerComboModel opcModel;
	
	/**
	 * Local copy of the controller's PATH_ARRAY, or null when the controller has no target; every
	 * table query and every edit reads from it.
	 */
	private String[] pathArray;
	/**
	 * Rows last reported by the table selection; deleteItem sorts this array in place.
	 */
	private int[] selectedRows = null;
	private JLabel lblOpcServer;
	private JLabel lblItemPath;
	private BrowserButton browserButton;
	
	public ExplicitSegmentPanel() {
		super();
		
		// Keeps pathArray in step with the controller. Each PATH_ARRAY change, including those
		// written by this panel's own buttons, reloads the cache, redraws the table and passes
		// hasTarget() to setAllEnabled.
		getController().addPropertyChangeListener(CommonItemProperties.PATH_ARRAY.getName(), new PropertyChangeListener() {
				
				public void propertyChange(PropertyChangeEvent evt) {
					pathArray = getController().hasTarget() ? getController().getPropertyValue(CommonItemProperties.PATH_ARRAY) : null;
					((SegmentTableModel)table.getModel()).fireTableDataChanged();
					setAllEnabled(getController().hasTarget());

				}
			});
			
			initComponents();
			// Runs once after the components exist, so the OPC server and browse controls match
			// the initially selected item type before any user change.
			refreshItemTypeSetup();
	}
	
	private void initComponents() {
		// The fixed 2px first column gives an indent: labels span columns 0 and 1, while the
		// inputs start in column 1.
		setLayout(new MigLayout("", "[2px!][grow][grow]"));
		
		JLabel lblItemType = new JLabel("Item Type");
		lblItemType.setFont(new Font("Dialog", Font.BOLD, 11));
		add(lblItemType, "cell 0 0 2 1");
		
		itemType = new ConfigComboBox<SegmentItemType>();
		itemType.setName("explicit-segment-panel-item-type-dropdown");
		itemType.setRenderer(new LocalizedEnumListCellRenderer("fsql.enums.segmentitemtype"));
		itemType.setBinder(new PropertyBinder<SegmentItemType>(getController(), CommonItemProperties.SEGMENT_ITEM_TYPE));
		itemType.setModel(new DefaultComboBoxModel<SegmentItemType>(SegmentItemType.values()));
		itemType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				refreshItemTypeSetup();
			}
		});
		add(itemType, "cell 1 1 2 1,growx");
		
		lblOpcServer = new JLabel("OPC Server");
		lblOpcServer.setFont(new Font("Dialog", Font.BOLD, 11));
		// hidemode 3 lets the OPC server label and combo take no space when refreshItemTypeSetup
		// hides them.
		add(lblOpcServer, "hidemode 3, cell 0 2 2 1");
		
		opcServer = new ConfigComboBox<String>();
		opcServer.setName("explicit-segment-panel-opc-server-dropdown");
		opcModel = new OpcServerComboModel(getController());
		opcServer.setModel(opcModel);
		// Editable, so a server name can be typed as well as picked from the model.
		opcServer.setEditable(true);
		opcServer.setBinder(new PropertyBinder<String>(getController(), CommonItemProperties.OPCSERVER));
		add(opcServer, "hidemode 3, cell 1 3 2 1,growx");
		
		lblItemPath = new JLabel("Item Path");
		lblItemPath.setFont(new Font("Dialog", Font.BOLD, 11));
		add(lblItemPath, "cell 0 4 2 1");
		
		itemPath = new JTextField();
		itemPath.setName("explicit-segment-panel-item-path");
		itemPath.setColumns(10);
		add(itemPath, "cell 1 5 2 1,split 1,growx");
		
		browserButton = new BrowserButton(opcServer, itemPath);
		add(browserButton);
		
		JButton addItem = new JButton("Add Item", VectorIcons.get("add"));
		addItem.setName("explicit-segment-panel-additem-button");
		addItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});
		add(addItem, "flowx,cell 2 6");
		
		JButton deleteItem = new JButton("Delete Item", VectorIcons.get("delete"));
		deleteItem.setName("explicit-segment-panel-deleteitem-button");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteItem();
			}
		});
		add(deleteItem, "cell 2 6");
		
		JButton applyChanges = new JButton("Apply", VectorIcons.get("check"));
		applyChanges.setName("explicit-segment-panel-apply-button");
		applyChanges.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modifyItem();
			}
		});
		add(applyChanges, "cell 2 6,growx");
		
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "cell 1 7 2 1,grow");
		
		table = new JTable(new SegmentTableModel());
		table.setName("explicit-segment-panel-items-table");
		// Column 0 holds only the zero-based row index, so it is kept narrow.
		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(0).setMaxWidth(70);
		// Allows one contiguous block of rows to be selected at a time, for example to delete
		// several paths together.
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		scrollPane.setViewportView(table);
	}

	protected SegmentItemType getCurrentType() {
		return (SegmentItemType)itemType.getSelectedItem();
	}
	
	public void refreshOpcServers() {
		opcModel.refreshData();
	}
	
	/**
	 * Shows the OPC server controls only for OPCITEM and the browse button for OPCITEM and SQLTAG,
	 * and relabels the text field "Value" for STATIC. Any other type hides all three and reads
	 * "Unknown". A null type leaves the controls as they were.
	 */
	protected void refreshItemTypeSetup() {
		SegmentItemType type = getCurrentType();
		
		if (type != null) {
			switch(type) {
			case OPCITEM:
				lblOpcServer.setVisible(true);
				opcServer.setVisible(true);
				browserButton.setVisible(true);
				lblItemPath.setText("Item Path");
				break;
			case SQLTAG:
				lblOpcServer.setVisible(false);
				opcServer.setVisible(false);
				browserButton.setVisible(true);
				lblItemPath.setText("Item Path");
				break;
			case STATIC:
				lblOpcServer.setVisible(false);
				opcServer.setVisible(false);
				browserButton.setVisible(false);
				lblItemPath.setText("Value");
				break;
			default:
				lblOpcServer.setVisible(false);
				opcServer.setVisible(false);
				browserButton.setVisible(false);
				lblItemPath.setText("Unknown");
			}
		}
		
		// The browse icon is refreshed only while the button is shown.
		if(browserButton.isVisible()) {
			browserButton.updateIcon();
		}
	}
	
	/**
	 * Read-only view over pathArray; with no target it reports zero rows.
	 */
	protected class SegmentTableModel extends AbstractTableModel {

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Integer.class;
			} else {
				return String.class;
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int columnIndex) {
			switch(columnIndex) {
			case 0: return "#";
			case 1: return "Path";
			default: return "Unknown";
			}
		}

		public int getRowCount() {
			return pathArray == null ? 0 : pathArray.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch(columnIndex) {
			// The index column shows the row's zero-based position, e.g. 0, 1, 2 for three paths.
			case 0: return rowIndex;
			case 1: return pathArray == null ? null : pathArray[rowIndex];
			default: return null;
			}
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
	}

	public void valueChanged(ListSelectionEvent e) {
		setSelectedRows(table.getSelectedRows());
	}
	
	/**
	 * Only a single selected row fills the text field; no selection or several rows clears it, so
	 * Add then starts from an empty value.
	 */
	protected void setSelectedRows(int[] rows) {
		selectedRows = rows;
		
		if (selectedRows != null && selectedRows.length == 1 && pathArray != null) {
			itemPath.setText(pathArray[selectedRows[0]]);
		} else {
			itemPath.setText("");
		}
	}
	
	/**
	 * Removes every selected row and stores the result. When all rows are selected, the stored
	 * value is null rather than an empty array.
	 */
	protected void deleteItem() {
		if (selectedRows != null && selectedRows.length > 0 && pathArray != null) {
			String newArray[] = null;
			
			//Copy everything except the selected rows
			if (selectedRows.length < pathArray.length) {
				// Walks the sorted selection, copying the run of rows before each selected index
				// and then jumping past it. For paths [a,b,c,d,e] with rows {1,3}: a is copied and
				// sourcePos becomes 2, then c is copied and sourcePos becomes 4, then the tail
				// copies e, giving [a,c,e].
				int selRowPos = 0, sourcePos = 0, destPos = 0;
				
				newArray = new String[pathArray.length - selectedRows.length];
				Arrays.sort(selectedRows);
				
				for(;selRowPos < selectedRows.length; selRowPos++) {
					//Copy up to the next row to skip
					for(int i = sourcePos; i < selectedRows[selRowPos]; i++) {
						newArray[destPos] = pathArray[sourcePos];
						destPos++;
						sourcePos++;
					}
					
					sourcePos = selectedRows[selRowPos] + 1;
				}
				
				//Copy the rest of the array
				for(int i = sourcePos; i < pathArray.length; i++) {
					newArray[destPos] = pathArray[i];
					destPos++;
				}
			}
			
			//Store the new array in the controller; the property listener refreshes the table
			getController().setPropertyValue(CommonItemProperties.PATH_ARRAY, newArray);
		}
	}
	
	/**
	 * Replaces only the first selected row's path with the text field's contents; any other
	 * selected rows stay unchanged. A fresh copy is written, so the controller receives a new
	 * array object.
	 */
	protected void modifyItem() {
		if (getController().hasTarget() && selectedRows != null && selectedRows.length > 0 && pathArray != null) {
			String[] newArray = new String[pathArray.length];
			System.arraycopy(pathArray, 0, newArray, 0, pathArray.length);
			newArray[selectedRows[0]] = itemPath.getText();
			
			getController().setPropertyValue(CommonItemProperties.PATH_ARRAY, newArray);
		}
	}
	
	/**
	 * Appends the text field's contents, even if empty, as the new last path; with no existing
	 * array it starts a one-element array.
	 */
	protected void addItem() {
		if (getController().hasTarget()) {
			String[] newArray = null;
			
			if (pathArray != null) {
				newArray = new String[pathArray.length + 1];
				System.arraycopy(pathArray, 0, newArray, 0, pathArray.length);
			} else {
				newArray = new String[1];
			}
			newArray[newArray.length - 1] = itemPath.getText();
			
			getController().setPropertyValue(CommonItemProperties.PATH_ARRAY, newArray);
		}
	}
}
