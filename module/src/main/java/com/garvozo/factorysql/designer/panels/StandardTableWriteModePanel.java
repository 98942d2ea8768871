/*
 * Lets the user choose between inserting rows and updating rows, and for updates how the row is
 * chosen: first, last, a custom where clause, or key value pairs. Each radio button writes its own
 * constant into a group property through a ValueEqualBinder on the shared controller. The outer
 * pair uses REC_MODE and the four inner choices use REC_SELECT_MODE. The inner choices start
 * disabled and are handed to the listener on updateRecord. A WhereClauseListener then works out,
 * from the current selections, which of the where editor and the key value editor is shown and
 * enabled.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueEqualBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ColumnBindingControl;
import com.garvozo.factorysql.designer.model.controls.ConfigRadioButton;
import com.garvozo.factorysql.designer.model.controls.ConfigWhereClause;
import com.garvozo.ignition.client.util.gui.SelectEnabledBindItemListener;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for choosing whether a group inserts new rows or updates existing ones in its table.
 *
 */
public class StandardTableWriteModePanel extends JPanel {
	
	ConfigController controller;
	
	// Custom components
	private ConfigWhereClause whereClause;
	private ColumnBindingControl keyValuePairs;
	private ConfigRadioButton updateRecordCustom;
	private ConfigRadioButton updateRecordFirst;
	private ConfigRadioButton insertRecord;
	private ConfigRadioButton updateRecordLast;
	private ConfigRadioButton updateRecordKeyValues;
	/**
	 * Two groups keep the choices exclusive separately: this one holds insert versus update and
	 * buttonGroup2 holds the four row selection modes, so a selection mode stays chosen while
	 * insert is active.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup2 = new ButtonGroup();
	private ConfigRadioButton updateRecord;
	
	private LocalizedLabel lblWhereHeader;
	
	/**
	 * Create the panel
	 */
	public StandardTableWriteModePanel(ConfigController controller) {
		this.controller = controller;
		initComponents();
	}

	
	/**
	 * Initialize the graphical components needed for this panel
	 */
	private void initComponents() {
		
		// The narrow first column acts as an indent, so controls that skip it line up under the
		// update option, while spanning controls use both columns.
		setLayout(new MigLayout("", "[19.00][grow]"));
		setBorder(BorderFactory.createTitledBorder(BundleUtil.get().getStringLenient("fsql.group.config.TableAction")));
		
		insertRecord = new ConfigRadioButton("fsql.groups.config.InsertRow");	
		buttonGroup.add(insertRecord);
		insertRecord.setBinder(new ValueEqualBinder<RecordMode>(controller, CommonGroupProperties.REC_MODE, RecordMode.INSERT_ALL));	
		add(insertRecord, "span 2, wrap");
		
		updateRecord = new ConfigRadioButton("fsql.groups.config.UpdateSelectLabel");
		buttonGroup.add(updateRecord);
		updateRecord.setBinder(new ValueEqualBinder<RecordMode>(controller, CommonGroupProperties.REC_MODE, RecordMode.UPDATE));
		add(updateRecord, "span 2, wrap");
		
		updateRecordFirst = new ConfigRadioButton("fsql.groups.config.UpdateSelectFirst");
		buttonGroup2.add(updateRecordFirst);
		updateRecordFirst.setEnabled(false);
		updateRecordFirst.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.FIRST));
		// skip leaves the indent cell empty and split lets the four selection buttons share the
		// second cell in one row, with the wrap on the last button ending that row.
		add(updateRecordFirst, "skip, split");
		
		updateRecordLast = new ConfigRadioButton("fsql.groups.config.UpdateSelectLast");
		buttonGroup2.add(updateRecordLast);
		updateRecordLast.setEnabled(false);
		updateRecordLast.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.LAST));
		add(updateRecordLast);
		
		updateRecordCustom = new ConfigRadioButton("fsql.groups.config.UpdateSelectCustom");
		buttonGroup2.add(updateRecordCustom);
		updateRecordCustom.setEnabled(false);
		updateRecordCustom.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.CUSTOM));
		add(updateRecordCustom);

		updateRecordKeyValues = new ConfigRadioButton("fsql.groups.config.UpdateSelectKeyValues");
		buttonGroup2.add(updateRecordKeyValues);
		updateRecordKeyValues.setEnabled(false);		
		updateRecordKeyValues.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.KEY_VALUES));
		add(updateRecordKeyValues, "wrap");
		
		lblWhereHeader = new LocalizedLabel("fsql.groups.config.Where");
		// hidemode 3 makes a hidden component take no space, so the where label and editor
		// collapse when the key value editor is shown in their place.
		add(lblWhereHeader,"span 2, hidemode 3, wrap");
		
		whereClause = new ConfigWhereClause(controller);
		whereClause.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.WHERE_CLAUSE));
		add(whereClause,"grow,push, span 2, hidemode 3");
		
		keyValuePairs = new ColumnBindingControl(controller);
		keyValuePairs.setVisible(false);
		add(keyValuePairs,"grow, push, span 2, hidemode 3");
		
		initDataBindings();
	}


	
	/**
	 * The where listener is not attached to the first and last buttons. Leaving custom or key
	 * values fires a deselect event on that button, which is enough, and moving between first and
	 * last changes nothing the listener computes.
	 */
	protected void initDataBindings() {
		WhereClauseListener whereListener = new WhereClauseListener();
		insertRecord.addItemListener(whereListener);
		updateRecord.addItemListener(whereListener);
		updateRecordCustom.addItemListener(whereListener);
		updateRecordKeyValues.addItemListener(whereListener);
		updateRecord.addItemListener(new SelectEnabledBindItemListener(new Component[]{updateRecordFirst, updateRecordLast, updateRecordCustom, updateRecordKeyValues}));
	}
	
	
	
	/**
	 * Listener which enables/disables and shows/hides the 'where' field and the key value pairs
	 * whenever the selected write mode changes.
	 */
	protected class WhereClauseListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			
			// State is read from the buttons rather than from the event, so the paired deselect
			// and select events of one switch both give the same result. Example: update with key
			// values gives a hidden, disabled where editor and label and a shown, enabled key
			// value editor. Insert with custom still selected shows the where editor but disables
			// it.
			boolean isUpdate = updateRecord.isSelected();
			boolean isCustom = updateRecordCustom.isSelected();
			boolean isKeyValue = updateRecordKeyValues.isSelected();
			
			whereClause.setEnabled(isUpdate && isCustom);
			whereClause.setVisible(!isKeyValue);
			lblWhereHeader.setVisible(whereClause.isVisible());
			keyValuePairs.setEnabled(isUpdate && isKeyValue);
			keyValuePairs.setVisible(isKeyValue);
			
			
		}
	}

}
