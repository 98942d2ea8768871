/*
 * Describes the "block" group type: it registers four item types and three editing tabs, and
 * builds an item list with two views. The "Item View" tab is a split panel with a block item tree
 * plus OPC, run-always action and triggered action sections, set up much like
 * BasicGroupTypeDescriptor's. The "Block View" tab is a separate BlockViewPane on the same
 * controller.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.dnd.ActionItemDnDHandler;
import com.garvozo.factorysql.designer.model.dnd.BasicItemDnDHandler;
import com.garvozo.factorysql.designer.model.dnd.BlockItemDnDHandler;
import com.garvozo.factorysql.designer.panels.BlockActionPanel;
import com.garvozo.factorysql.designer.panels.GroupItemSplitPanel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.BlockItemTreeTable;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.blockdisplay.BlockViewPane;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class BlockGroupDescriptor extends GroupTypeDescriptor {

	/**
	 * Must equal the id that BlockItemDescriptor passes to its superclass; BasicGroupEditorFactory
	 * compares against it to turn off write-to-tag for block items.
	 */
	public static final String BLOCK_ITEM_TYPE = "block_item"; //$NON-NLS-1$
	
	public BlockGroupDescriptor() {
		super("block"); //$NON-NLS-1$
		
		// GroupTypeRegistry copies these into its shared item map when this group is registered as
		// visible, so each id here becomes findable through getItemDescriptor.
		getItemTypes().add(new OpcItemDescriptor());
		getItemTypes().add(new ActionItemDescriptor());
		getItemTypes().add(new BlockItemDescriptor());
		getItemTypes().add(new TagReferenceItemDescriptor());
		
		getTabDefinitions().add(new ActionTabDefinition(BlockActionPanel.class));		
		getTabDefinitions().add(new TriggerTabDefinition());
		getTabDefinitions().add(new OptionsTabDefinition());
	}

	@Override
	protected Component instantiateItemListComponent(ConfigController controller) { 

		JTabbedPane tabbedPane = new JTabbedPane();

		GroupItemSplitPanel table = new GroupItemSplitPanel();

		// One block handler instance serves both the split panel and the block tree table, while
		// the OPC section gets its own basic handler.
		TransferHandler blockHandler = new BlockItemDnDHandler(controller);

		TransferHandler basicHandler = new BasicItemDnDHandler(controller);

		table.setTransferHandler(blockHandler);

		{
			JTable secTable = new BlockItemTreeTable(controller);
			secTable.setName("blockgroup-blockitemtable"); //$NON-NLS-1$

			secTable.setTransferHandler(blockHandler);

			table.addSection("fsql.items.config.sections.Block", secTable); //$NON-NLS-1$
		}
		{
			// Both flags are false here, so the OPC list in a block group gets neither item mode
			// selection nor tag write targets, which BasicGroupTypeDescriptor's hooks turn on by
			// default.
			JTable secTable = new StandardItemDisplayList(
					controller, 
					this, 
					false, 
					false, 
					new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("grouptag_opc", "grouptag_sqltref")));

			secTable.setName("blockgroup-opcitemtable"); //$NON-NLS-1$
			secTable.setTransferHandler(basicHandler);

			table.addSection("fsql.items.config.sections.Basic",secTable); //$NON-NLS-1$
		}
		{
			JTable secTable = new StandardItemDisplayList(
					controller, 
					this, 
					false, 
					true,
					new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("grouptag_action"))
							.setRunAlwaysFilter(true));

			secTable.setName("blockgroup-raactiontable"); //$NON-NLS-1$
			secTable.setTransferHandler(new ActionItemDnDHandler(controller, true));
			secTable.setDragEnabled(true);

			table.addSection("fsql.items.config.sections.RAExpressions", secTable,((StandardItemDisplayList)secTable).getPositionPanel()); //$NON-NLS-1$
		}
		{
			JTable secTable = new StandardItemDisplayList(
					controller, 
					this, 
					false, 
					true,
					new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("grouptag_action"))
							.setRunAlwaysFilter(false));

			secTable.setName("blockgroup-otactiontable"); //$NON-NLS-1$
			secTable.setTransferHandler(new ActionItemDnDHandler(controller, false));
			secTable.setDragEnabled(true);

			table.addSection("fsql.items.config.sections.OTExpressions", secTable,((StandardItemDisplayList)secTable).getPositionPanel()); //$NON-NLS-1$
		}
		// Tab order follows insertion: the item view is index 0 and the block view is index 1.
		tabbedPane.add("Item View",table); //$NON-NLS-1$

		tabbedPane.add("Block View",new BlockViewPane(controller)); //$NON-NLS-1$

		return tabbedPane;
	}
}
