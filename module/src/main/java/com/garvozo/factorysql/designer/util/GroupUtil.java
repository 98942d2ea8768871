package com.garvozo.factorysql.designer.util;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * Static utility methods to aid in Transaction
 * Group configuration.
 */
public class GroupUtil {
	
	private GroupUtil() {
		// "Static" Utility Class
	}
	
	/**
	 * <p>
	 * Find next available item name for a group given the base name.
	 * If base name is already in use, a numbered name like "Base 1" is returned.
	 * 
	 * @param baseName Name to base future name including already added 
	 * 				   items.
	 * @param currentItems All current items to compare again. 
	 * @return New unique item name.
	 */
	public static String nextItemName(String baseName, ItemConfig[] currentItems) {
		// A null or empty item list returns the base name unchanged, with no numbering.
		if(currentItems == null || currentItems.length == 0)
			return baseName;
		
		// Create set to compare names to ensure uniqueness and loop until one is 
		// found
		Set<String> current = new HashSet<String>();
		// Names are lowercased so the comparison ignores case; an item with a null name throws
		// here.
		for(ItemConfig itm :  currentItems)
			current.add(itm.getName().toLowerCase());
		
		return nextName(baseName, current);
	}
	
	/**
	 * Entries in existing must already be lowercase, since only the candidate is lowercased. With
	 * base "Tag" and existing {"tag", "tag 1"}, this returns "Tag 2". Numbering starts at 1, and
	 * the base name keeps its case.
	 */
	public static String nextName(String base, Set<String> existing) {
		String testName = base;
		
		if(existing == null || existing.isEmpty())
			return base;
		
		Integer i = 0;
		while(existing.contains(testName.toLowerCase())) {
			testName = base + " " + (++i).toString();
		}
		
		return testName;
	}
	
	/**
	 * Check item types against any type keys allowed by specified
	 * group type key.
	 * @param newItems Items to check defaults to not found type.
	 * @param groupTypeKey Identifier for group type descriptor.
	 * @return True if all given items are allowed in the group type.
	 */
	public static boolean validateItemTypes(ItemConfig[] newItems, String groupTypeKey) {
		// Get descriptor
		GroupTypeDescriptor desc = GroupTypeRegistry.getInstance()
				.getDescriptor(groupTypeKey);
		
		// If nothing found or nothing to add...
		if(desc ==  null || newItems == null)
			return true;
		
		// Create a set of allowed item type keys
		Set<String> allowedTypes = new HashSet<String>();
		for(ItemTypeDescriptor id : desc.getItemTypes())
			allowedTypes.add(id.getTypeId());
		
		// Stops at the first disallowed item, shows one error dialog for it and returns false. A
		// missing descriptor or null item array counts as valid.
		for(ItemConfig ic : newItems) {
			if(!allowedTypes.contains(ic.getTypeKey())) {
				ErrorUtil.showError(String.format("The item '%s' cannot be added to the group. The group does " +
						"not support this type of item.", ic.getName()),
						"Invalid Item Type");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the folder node for the current selection: the selected folder,
	 * the parent folder of a selected group, or the root node otherwise.
	 * @param rootTreeNode Root node of the group navigation tree.
	 * @return Folder node for the current selection.
	 */
	public static GroupFolderNode getSelectedFolderNode(RootTreeNode rootTreeNode) {
		// With no selection, the root's own path is used, so the method falls through to the root
		// node.
		TreePath p = rootTreeNode.getSelectionModel().getSelectionPath();
		if (p == null) {
			p = rootTreeNode.pathToRoot();
		}
		AbstractNavTreeNode node = (AbstractNavTreeNode) p.getLastPathComponent();
		// A selected group resolves to its parent folder, and any other non-folder node resolves
		// to the root. The final cast expects both to be GroupFolderNode.
		if (node instanceof GroupNavTreeNode) {
			node = node.getParent();
		} else if (!(node instanceof GroupFolderNode)) {
			node = rootTreeNode;
		}
		return (GroupFolderNode) node;
	}
	
	/**
	 * On serialization failure, shows an error and returns a zero-length array rather than null.
	 */
	public static byte[] getSerializedSafe(DesignerContext context, GroupConfig config) {
        XMLSerializer s = context.createSerializer();
        s.addObject(config);
        try {
			return s.serializeXMLAndGZip();
		} catch (SerializationException e) {
			ErrorUtil.showError("Error serializing default group config on creation");
			return new byte[0];
		}
	}

}
