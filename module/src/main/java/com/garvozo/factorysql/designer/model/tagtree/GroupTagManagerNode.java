/*
 * Forms a hand-built root tree node whose leaf children each wrap one configured item of the
 * selected group. A listener on the group controller rebuilds the child list whenever a change
 * event arrives with a null or empty property name; the leaves report this root as parent and take
 * their icon from the group type registry and their tag path from the item. Until the first such
 * event the child list is null, which children and getChildCount treat as no children.
 */
package com.garvozo.factorysql.designer.model.tagtree;

import com.google.common.collect.Iterators;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.ignition.client.sqltags.tree.IconProvidingNode;
import com.garvozo.ignition.common.sqltags.model.TagPath;
import com.garvozo.ignition.common.sqltags.parser.TagPathParser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.apache.log4j.LogManager;

/**
 * Implementation of the base node for the Ignition Group Tag browser tree
 */

public class GroupTagManagerNode implements javax.swing.tree.TreeNode {

	GroupProjectController controller;
	java.util.List<TreeNode> children;

	public GroupTagManagerNode(final GroupProjectController controller) {

		this.controller = controller;
		controller.getGroupController().addPropertyChangeListener(null, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName() == null || "".equals(evt.getPropertyName())) {
					refreshChildren();
				}
			}
		});
	}

	/**
	 * A new list is built on every refresh and stays empty when the group controller has no target
	 * or the selected group has no configured items.
	 */
	protected void refreshChildren() {

		children = new ArrayList<TreeNode>();
		if (controller.getGroupController().hasTarget()) {
			ItemConfig[] items = controller.getSelectedGroup().getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					children.add(new ItemConfigTreeNode(items[i]));
				}
			}
		}
	}

	/**
	 * Leaf wrapper around one item; it never has children, so the child methods return fixed empty
	 * answers.
	 */
	protected class ItemConfigTreeNode implements TreeNode, IconProvidingNode {

		private ItemConfig item;

		public ItemConfigTreeNode(ItemConfig item) {
			this.item = item;
		}

		public String getName() {
			return item.getName();
		}

		public Icon getNodeIcon(boolean expanded) {
			return GroupTypeRegistry.getInstance().getItemDescriptor(item.getTypeKey()).getIcon(ImageDescription.Plain_16);
		}

		/**
		 * Items whose type key is grouptag_sqltref point to the tag path parsed from their driving
		 * tag path property; for every other item, or when parsing throws and the error is logged,
		 * the path is the item name under the GROUP_ROOT_OLD root.
		 */
		public TagPath getTagPath() {
			if (item.getTypeKey().equals("grouptag_sqltref")) {
				try {
					TagPath drivingRef= TagPathParser.parse(CommonItemProperties.DRIVING_TAG_PATH.getValueFrom(item.getProperties()));
					return drivingRef;
				} catch (Exception e) {
					LogManager.getLogger("sqlbridge.TransactionGroups.Model.TagManagerNode").error("Error parsing driving tag path.", e);
				}
			}

			return ModuleMeta.GROUP_ROOT_OLD.getChildPath(item.getName());
		}

		public String getTooltipText() {
			return null;
		}

		public String toString() {
			return getName();
		}

		public Enumeration children() {
			return null;  
		}

		public boolean getAllowsChildren() {
			return false;
		}

		public TreeNode getChildAt(int childIndex) {
			return null;  
		}

		public int getChildCount() {
			return 0;
		}

		public int getIndex(TreeNode node) {
			return 0;
		}

		public boolean isLeaf() {
			return true;
		}

		public TreeNode getParent() {
			return GroupTagManagerNode.this;
		}
	}

	// ==========INTERFACE IMPLEMENTATION ================================================


	public Enumeration children() {
		// Wraps the list's iterator as the Enumeration that TreeNode requires.
		return children == null ? Collections.emptyEnumeration() : Iterators.asEnumeration(children.iterator());
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children==null ? 0 : children.size();
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	/**
	 * Always the top of the tree, so it has no parent.
	 */
	public TreeNode getParent() {
		return null;
	}

	public boolean isLeaf() {
		return false;
	}


}
