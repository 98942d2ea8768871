/*
 * Builds a titled group of radio buttons that choose how a block group writes its rows: insert
 * every row, insert only changed rows, or update. The update choice has its own second group that
 * picks which rows are selected. Each button is bound through the controller to REC_MODE or
 * REC_SELECT_MODE, and the where-clause editor is bound to WHERE_CLAUSE. Item listeners enable the
 * where clause only for a custom update selection, and the three row-selection buttons are handed
 * to a listener on the update button.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueEqualBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BlockTableWriteModePanel extends JPanel {
	private ConfigController controller;
	private ConfigWhereClause whereClause;
	private ConfigRadioButton updateBlockCustom;
	private ConfigRadioButton updateBlockFirst;
	private ConfigRadioButton insertBlock;
	private ConfigRadioButton insertRecords;
	private ConfigRadioButton updateBlockLast;
	
	/**
	 * The two groups are separate: the first holds the three write modes and the second the three
	 * row-selection choices, so one of each can be selected at the same time.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup2 = new ButtonGroup();
	private ConfigRadioButton updateBlock;
	
	public BlockTableWriteModePanel(ConfigController controller) {
		this.controller = controller;
		initComponents();
	}
	
	
	private void initComponents() {
		// Column 0 is a narrow 19-pixel column, so components that start at column 1 appear
		// indented beneath the options that span every column.
		this.setLayout(new MigLayout("", "[19.00][grow]"));
		this.setBorder(BorderFactory.createTitledBorder(BundleUtil.get().getStringLenient("fsql.group.config.TableAction")));
		insertBlock = new ConfigRadioButton("fsql.groups.config.InsertBlock");
		buttonGroup.add(insertBlock);
		insertBlock.setBinder(new ValueEqualBinder<RecordMode>(controller, CommonGroupProperties.REC_MODE, RecordMode.INSERT_ALL));
		
		add(insertBlock, "cell 0 0 3 1");
		insertRecords = new ConfigRadioButton("fsql.groups.config.InsertChangedRows");
		buttonGroup.add(insertRecords);
		insertRecords.setBinder(new ValueEqualBinder<RecordMode>(controller, CommonGroupProperties.REC_MODE, RecordMode.INSERT_CHANGED));
		add(insertRecords, "cell 0 1 3 1");
		updateBlock = new ConfigRadioButton("fsql.groups.config.UpdateSelectLabel");
		buttonGroup.add(updateBlock);
		updateBlock.setBinder(new ValueEqualBinder<RecordMode>(controller, CommonGroupProperties.REC_MODE, RecordMode.UPDATE));
		add(updateBlock, "flowx,cell 0 2 3 1");
		updateBlockFirst = new ConfigRadioButton("fsql.groups.config.UpdateSelectFirst");
		buttonGroup2.add(updateBlockFirst);
		// The selection buttons start disabled, and no code in this class enables them except the
		// listener added to updateBlock in initDataBindings.
		updateBlockFirst.setEnabled(false);
		updateBlockFirst.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.FIRST));
		// All three selection buttons are placed in cell 1 3, and flowx on the first one lays them
		// out side by side within that single indented cell.
		add(updateBlockFirst, "flowx,cell 1 3 2 1, alignx left");
		updateBlockLast = new ConfigRadioButton("fsql.groups.config.UpdateSelectLast");
		buttonGroup2.add(updateBlockLast);
		updateBlockLast.setEnabled(false);
		updateBlockLast.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.LAST));
		add(updateBlockLast, "cell 1 3 2 1");
		updateBlockCustom = new ConfigRadioButton("fsql.groups.config.UpdateSelectCustom");
		buttonGroup2.add(updateBlockCustom);
		updateBlockCustom.setEnabled(false);
		updateBlockCustom.setBinder(new ValueEqualBinder<RecordSelectionMode>(controller, CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.CUSTOM));
		add(updateBlockCustom, "cell 1 3 2 1");
		
		JLabel lblWhere = new LocalizedLabel("fsql.groups.config.Where");
		this.add(lblWhere, "cell 0 4 3 1");
		
		whereClause = new ConfigWhereClause(controller);
		whereClause.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.WHERE_CLAUSE));
		// grow and push let the where-clause editor fill whatever space the panel has left.
		add(whereClause, "cell 0 5 3 1,grow, push");
		
		initDataBindings();
	}
	
	protected void initDataBindings() {
		// One shared listener recomputes the where-clause state from the current selections, so it
		// does not matter which button fired the event.
		WhereClauseListener whereListener = new WhereClauseListener();
		
		// insertRecords needs no listener. Entering or leaving it always also changes insertBlock
		// or updateBlock in the same group. In the second group, only a change to or from
		// updateBlockCustom can alter the result; for example, FIRST to LAST leaves it false.
		insertBlock.addItemListener(whereListener);
		updateBlock.addItemListener(whereListener);
		updateBlockCustom.addItemListener(whereListener);
		
		// SelectEnabledBindItemListener receives the three row-selection buttons and reacts to
		// updateBlock's item events.
		updateBlock.addItemListener(new SelectEnabledBindItemListener(new Component[] {updateBlockFirst, updateBlockLast, updateBlockCustom}));
	}

	protected class WhereClauseListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// The where clause is enabled only when both the update mode and the custom row
			// selection are chosen. For example, update with FIRST gives false.
			whereClause.setEnabled(updateBlock.isSelected() && updateBlockCustom.isSelected());
		}
	}
}
