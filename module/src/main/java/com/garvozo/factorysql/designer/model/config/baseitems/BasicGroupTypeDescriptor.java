/*
 * Builds the item list view for descriptors that extend this class: a split panel with one section
 * for OPC and tag-reference items and two sections for action items, divided by their run-always
 * flag. The two boolean hooks and createOpcItemDisplayList let subclasses change only the first
 * section. GroupTypeDescriptor caches the returned component, so this runs once per descriptor
 * instance.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.dnd.ActionItemDnDHandler;
import com.garvozo.factorysql.designer.model.dnd.BasicItemDnDHandler;
import com.garvozo.factorysql.designer.panels.GroupItemSplitPanel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.TransferHandler;

public class BasicGroupTypeDescriptor extends GroupTypeDescriptor {

	protected BasicGroupTypeDescriptor(String typeKey) {
		super(typeKey);
		
	}
	
	/**
	 * Both hooks feed only the OPC list's constructor; the action lists pass a fixed false and
	 * true in those argument positions.
	 */
	protected boolean supportsItemModeSelection() {
		return true;
	}
	
	protected boolean allowTagWriteTargets() {
		return true;
	}
	
	@Override
	protected Component instantiateItemListComponent(ConfigController controller) { 
		
		GroupItemSplitPanel table = new GroupItemSplitPanel();

		TransferHandler handler = new BasicItemDnDHandler(controller);
		table.setTransferHandler(handler);

		{
			JTable secTable = createOpcItemDisplayList(controller);
			secTable.setName("Transaction_Group-Basic_OPC_Items");
			
			table.addSection("fsql.items.config.sections.Basic",secTable);
		}

		{
			// This list shows action items with run-always set. The triggered section below uses
			// the same type filter with the flag false, so the two lists split action items by
			// that flag.
			JTable secTable = new StandardItemDisplayList(controller, this, false, true,
					new GeneralItemConfigFilter()
							.setTypeKeyFilter(Arrays.asList("grouptag_action"))
							.setRunAlwaysFilter(true));

			secTable.setTransferHandler(new ActionItemDnDHandler(controller, true));
			secTable.setDragEnabled(true);
			secTable.setName("Transaction_Group-Run_Always_Expr_Items");
			
			// The cast is needed because secTable is declared as JTable, and getPositionPanel
			// belongs to StandardItemDisplayList.
			table.addSection("fsql.items.config.sections.RAExpressions", secTable,((StandardItemDisplayList)secTable).getPositionPanel());
		}

		{
			JTable secTable = new StandardItemDisplayList(controller, this, false, true,
					new GeneralItemConfigFilter()
							.setTypeKeyFilter(Arrays.asList("grouptag_action"))
							.setRunAlwaysFilter(false));

			secTable.setTransferHandler(new ActionItemDnDHandler(controller, false));
			secTable.setDragEnabled(true);
			secTable.setName("Transaction_Group-Triggered_Expr_Items");
			
			table.addSection("fsql.items.config.sections.OTExpressions", secTable,((StandardItemDisplayList)secTable).getPositionPanel());
		}

		return table;
	}
	
	/**
	 * Creates the actual item display list used in the items table
	 * @param controller Controller relative to this item
	 * @return The item display list
	 */
	protected JTable createOpcItemDisplayList(ConfigController controller) {
		// Shows only items whose type key is "grouptag_opc" or "grouptag_sqltref", the same two
		// ids that BasicGroupEditorFactory treats as bidirectional.
		JTable ret = new StandardItemDisplayList(
				controller,
				this,
				supportsItemModeSelection(),
				allowTagWriteTargets(),
				new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("grouptag_opc","grouptag_sqltref")));
			
		ret.setTransferHandler(new BasicItemDnDHandler(controller));
		
		return ret;
	}
	
}
