package com.garvozo.factorysql.designer.model.dnd;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;
import com.garvozo.ignition.client.util.gui.ErrorUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;

public class ActionItemDnDHandler extends AbstractItemTransferHandler	{

	private boolean isRunAlways;
	
	/**
	 * Constructor.
	 * 
	 * @param controller the <code>ConfigController</code> that this handler is interested in
	 * @param isRunAlways flag of whether or not the target is the "Run Always" group ('true' meaning "Run Always", 'false' meaning "Run On Change")
	 */
	public ActionItemDnDHandler(ConfigController controller, boolean isRunAlways)	{
		super(controller);
		this.isRunAlways = isRunAlways;
	}
	
	@Override
	public int getSourceActions(JComponent c)	{
		// Dragging only offers COPY. A drop edits the originals' flags and never moves items.
		return COPY;
	}
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)	{
		
		// Nothing can be dropped while the controller has no target.
		if(controller.hasTarget()) {
			if(transferFlavors != null) {
				for(DataFlavor flavor : transferFlavors) {
					// This compares by reference, so only the exact ACTIONITEM_ARRAY instance is
					// accepted.
					if( flavor == ItemConfigTransferable.ACTIONITEM_ARRAY)	{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c)	{
		
		if( !(c instanceof StandardItemDisplayList) )	{
			return null;
		}
		
		List<ItemConfig> items = ((StandardItemDisplayList)c).getSelectedConfigItems();
		// Returning null with no selection means no drag starts.
		if(items == null || items.size() == 0)	{
			return null;
		}
		
		ItemConfig[] data = new ItemConfig[items.size()];
		data = items.toArray(data);
		
		return new ItemConfigTransferable(data);
	}
	
	@Override
	public boolean importData(final JComponent comp, final Transferable t)	{
		
		try	{
			// The transferred items may be copies, so the edits are applied to the matching
			// originals in CONFIGURED_ITEMS.
			ItemConfig[] items = (ItemConfig[])t.getTransferData(ItemConfigTransferable.ACTIONITEM_ARRAY);
			if(items != null && controller.hasTarget())	{
				ItemConfig[] rawItems = controller.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
				ItemConfig orig;
				for(ItemConfig itm : items)	{
					orig = findOriginal(rawItems, itm);
					if(orig != null)	{
						// Set the "Run Always" flag;
						orig.setPropertyValue(CommonItemProperties.RUN_ALWAYS, isRunAlways);
					}
				}
				// Runs once after the loop, even when no original matched.
				controller.touchProperty(CommonGroupProperties.CONFIGURED_ITEMS);
				return true;
			}
		}
		catch(Exception e)	{
			// Failures, including an unsupported flavor, are shown to the user and not rethrown.
			ErrorUtil.showError(e);
		}
		
		return false;
	}
	
	/**
	 * Finds the raw (original instance) counterpart to the <code>ItemConfig</code> passed in as 'item'
	 * 
	 * @param rawArray the "master list" of originating <code>ItemConfig</code> instances
	 * @param item the cloned instance to find the original for
	 * @return the original instance with the same name and type key, or null if none is found
	 */
	private ItemConfig findOriginal(ItemConfig[] rawArray, ItemConfig item)	{
		
		if(rawArray == null || item == null)	{
			return null;
		}
		
		for(ItemConfig ic : rawArray)	{
			// Names match ignoring case, and type keys must be equal. The first match wins.
			if(ic.getName().equalsIgnoreCase(item.getName()) &&
			   ic.getTypeKey().equals(item.getTypeKey()) )	{
				return ic;
			}
		}
		
		return null;
		
	}
	
}
