/*
 * Turns tags and OPC server items dropped onto the controller's target group into configured items
 * of that group. Tag drops are handled on the calling thread: folders and UDT instances are
 * browsed recursively down to atomic tags, and each tag becomes a tag-reference item. OPC drops
 * run as a cancellable progress task that browses branches, fills in missing item details, builds
 * tag definitions and then adds items only if their types pass validation. Both paths end by
 * appending to the CONFIGURED_ITEMS array through the controller.
 */
package com.garvozo.factorysql.designer.model.dnd;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.progress.AsyncClientTask;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TagPathUtils;
import com.garvozo.ignition.common.browsing.BrowseFilter;
import com.garvozo.ignition.common.browsing.Results;
import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagNode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.browsing.NodeBrowseInfo;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItem;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItemTransferable;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItemType;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCTreeNode;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OpcBrowseExecutor;
import com.garvozo.ignition.designer.tags.tree.dnd.NodeListTransferable;
import com.garvozo.ignition.designer.util.DBUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/* Drag and drop handler that turns dropped tags and OPC items into configured items of a group. */
public class BasicItemDnDHandler extends AbstractItemTransferHandler {
	
	public BasicItemDnDHandler(ConfigController controller) {
		super(controller);
	}
	
	/**
	 * Subclasses can override these two switches to turn off one kind of drop; canImport and
	 * importData both check them.
	 */
	protected boolean supportsOpc() { return true; }
	protected boolean supportsTags() { return true; }
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		if (!controller.hasTarget() || transferFlavors == null)
			return false;
		for (DataFlavor flavor : transferFlavors) {
			// && binds tighter than ||, so each flavor is accepted only when its own kind of drop
			// is enabled. Flavors are matched by reference to the shared flavor constants.
			if (flavor == NodeListTransferable.FLAVOR_NODE_INFO_LIST && supportsTags() ||
				flavor == OPCItemTransferable.OPC_TREENODE_DATAFLAVOR && supportsOpc()
			)
				return true;
		}
		return false;
	}

	
	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY;
	}
	
	
	@Override
	public boolean importData(JComponent comp, Transferable t) {
		if (!controller.hasTarget()) return false;
		try {
			// Tag data is checked first, so a transferable that carries both flavors is imported
			// as tags only.
			if (supportsTags() && t.isDataFlavorSupported(NodeListTransferable.FLAVOR_NODE_INFO_LIST)) {
				processTagImport((List<NodeBrowseInfo>)t.getTransferData(NodeListTransferable.FLAVOR_NODE_INFO_LIST));
				// The tag branch reports false to the caller even though items may already have
				// been added.
				return false;
			} else if (supportsOpc() && t.isDataFlavorSupported(OPCItemTransferable.OPC_TREENODE_DATAFLAVOR)) {
				// The OPC import only hands a task to the progress manager, so true is returned
				// before any item is actually added.
				processOpcImport((List<OPCTreeNode>)t.getTransferData(OPCItemTransferable.OPC_TREENODE_DATAFLAVOR));
			} else {
				return false;
			}
		} catch (Exception e) {
			// Argument and unsupported-operation errors with a message only show that message.
			if (e instanceof IllegalArgumentException || e instanceof UnsupportedOperationException) {
				if (e.getMessage() != null) {
					ErrorUtil.showError(e.getMessage());
					return false;
				}
			}
			ErrorUtil.showError(e);
			return false;
		}
		return true;
	}
	
	
	/**
	 * The task runs through the designer's progress manager, which shows progress and lets the
	 * user cancel.
	 */
	protected void processOpcImport(List<OPCTreeNode> nodes) throws Exception {
		DesignerContext context = getController().getProjectController().getDesignerContext();
        context.getProgressManager().runTask(new OpcTask(context, nodes));
	}
	
	protected void processTagImport(List<NodeBrowseInfo> nodes) {
		if (nodes == null || nodes.isEmpty()) return;
		// Nested nodes are flattened first, so only atomic tags reach the item builder.
		List<ItemConfig> items = 
			getItemConfigsForTreeNodes(new ListEnumerationWrapper<NodeBrowseInfo>(getFlattenedTagTreeNodes(nodes)));
		// The builder never returns null, so an empty list here simply adds nothing.
		if (items != null) {
		    controller.addArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, items.toArray(new ItemConfig[items.size()]));
		}
	}
	
	/**
	 * Folders and UDT instances are the two object types that get expanded by browsing instead of
	 * being added directly.
	 */
	protected boolean hasSubTags(TagObjectType objType) {
		return
			objType == TagObjectType.Folder ||
			objType == TagObjectType.UdtInstance;
	}
	
	
	protected List<NodeBrowseInfo> getFlattenedTagTreeNodes(Collection<NodeBrowseInfo> nodes) {
		List<NodeBrowseInfo> ret = new ArrayList<NodeBrowseInfo>();
		try {
			if (nodes == null) {
				return ret;
			} 
			for (NodeBrowseInfo n : nodes) {
				if (hasSubTags(n.getObjectType())) {
					// The asynchronous browse is waited on with get(), so this call blocks until
					// the tag manager answers.
					Results<NodeDescription> subNodes = getController().getProjectController().getDesignerContext().getTagManager()
						.browseAsync(n.getFullPath(), BrowseFilter.NONE).get();
		     		// Each child description is turned back into browse info relative to the
		     		// parent path, then flattened again, so nesting of any depth is expanded depth
		     		// first. Types other than containers and atomic tags are dropped.
		     		List<NodeBrowseInfo> temp = getFlattenedTagTreeNodes(subNodes.getResults().stream().map(d -> NodeBrowseInfo.create(n.getFullPath(), d)).collect(Collectors.toList()));
					if (temp != null && !temp.isEmpty()) {
	                    ret.addAll(temp);
					}
				} else if (isAtomicTag(n)) {
				    ret.add(n);
				}
			}
		} catch (Exception e) {
			// On any browse failure the error is shown and the tags gathered before the failure
			// are still returned.
			ErrorUtil.showError("Error browsing for tags.", e);
		}
		return ret;
	}
	
	private boolean isAtomicTag(NodeBrowseInfo nodeInfo) {
		return nodeInfo.getObjectType() == TagObjectType.AtomicTag;
	}

	protected List<ItemConfig> getItemConfigsForTreeNodes(Enumeration<NodeBrowseInfo> nodes) {
		List<ItemConfig> ret = new ArrayList<ItemConfig>();
		int clientCount = 0;
		while (nodes.hasMoreElements()) {
			NodeBrowseInfo n = nodes.nextElement(); 
			// exclude client tags
			TagPath tp = n.getFullPath();
			// Client tags are counted rather than warned about one by one, so a single warning
			// appears after the loop.
			if ("client".equalsIgnoreCase(tp.getSource())) {
				clientCount++;
				continue;
			}
			
			if (n.getObjectType() == TagObjectType.Folder) {
				ErrorUtil.showWarning("Cannot drop a folder onto a group.");
				continue;
			}

			ItemConfig item = new ItemConfig("grouptag_sqltref");
			String path = tp.toStringFull();
			item.setName(tp.toStringPartial());
			item.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, path);
			// When the path points at the value (or no property), the node's own data type is
			// used; when it names another property, the type comes from that property's Java
			// class.
			item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, TagPathUtils.isValueOrNullProp(tp) ? 
								n.getDataType() : 
								DataType.getTypeForClass(tp.getProperty().getType()));
			// The column name is derived from the tag's own name, not its full path, so two
			// dropped tags with the same name in different folders give the same column name.
			item.setPropertyValue(CommonItemProperties.TARGET_NAME, DBUtil.toSafeDBColumnName(n.getName()));
			ret.add(item);
		}
		if (clientCount > 0) 
			ErrorUtil.showWarning("Client tags cannot be used in transaction groups.");
		return ret;
	}
	
	/**
	 * Builds one OPC-driven item per leaf tag, using a TagDefinition copy of the node as the
	 * driving definition.
	 */
	protected void processItemTagNodes(List<TagNode> tags) {
        List<ItemConfig> newItems = new ArrayList<ItemConfig>();
        List<TagNode> tagNodes = getFlattenedNodes(tags);
        for (TagNode t : tagNodes) {
            ItemConfig newItem = new ItemConfig("grouptag_opc");
            TagDefinition td = new TagDefinition(t);
            newItem.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, td);
            newItem.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, t.getDataType());
            newItem.setPropertyValue(CommonItemProperties.TARGET_NAME, DBUtil.toSafeDBColumnName(td.getName()));
            newItems.add(newItem);
        }
        if (!newItems.isEmpty()) {
            ItemConfig[] newItemsArry = newItems.toArray(new ItemConfig[newItems.size()]);
            // All new items are checked together against the group's type key; if validation
            // fails, none of them is added.
            if (GroupUtil.validateItemTypes(newItemsArry, getController().getTypeKey())) {
                controller.addArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, newItemsArry);
            }
        }
	}
	
	
	/**
	 * Concatenates the flattened form of each node in order.
	 */
	protected List<TagNode> getFlattenedNodes(List<TagNode> nodes) {
		ArrayList<TagNode> ret = new ArrayList<TagNode>();
		for (TagNode n : nodes) {
			List<TagNode> temp = getFlattenedNodes(n);
			if (!temp.isEmpty()) 
				ret.addAll(temp);
		}
		return ret;
	}
	

	/**
	 * A non-folder comes back as a single-element fixed-size list; a folder contributes all leaves
	 * beneath it, and an empty folder contributes nothing.
	 */
	protected List<TagNode> getFlattenedNodes(TagNode node) {
		if (node.getType() != TagType.Folder) 
			return Arrays.asList(node);
		ArrayList<TagNode> ret = new ArrayList<TagNode>();
		for (TagNode n : node.getChildren()) {
			List<TagNode> temp = getFlattenedNodes(n);
			if (!temp.isEmpty()) 
				ret.addAll(temp);
		}
		return ret;
	}
	
	/**
	 * Runs in stages: browse the dropped nodes, count items, fetch details for incomplete ones,
	 * create tag definitions, then add them as group items. The listener is stored in run and read
	 * by every helper, so those helpers can only be used from within run.
	 */
	protected class OpcTask implements AsyncClientTask {
        OpcBrowseExecutor browser;
		List<OPCTreeNode> nodes;
		TaskProgressListener progListener;
		List<OPCItem> items;

	    /**
	     * curProgress is reset at the start of each stage; totalCount and incompleteCount
	     * accumulate in countItems, which run calls once.
	     */
	    private int curProgress = 0;
	    private int totalCount;
	    private int incompleteCount;

		public OpcTask(DesignerContext context, List<OPCTreeNode> nodes) {
            browser = OpcBrowseExecutor.newLocalGatewayExecutor(context);
            this.nodes = nodes;
		}
		
		@Override
		public String getTaskTitle() {
			return BundleUtil.get().getStringLenient("tasks.ImportingOPCTags.Title");
		}

		@Override
		public boolean canCancel() {
			return true;
		}

		@Override
		public void run(TaskProgressListener progressListener) throws Exception {
			progListener = progressListener;
			items = browseForItems();
			
			// A cancel during browsing yields an empty list, and returning here also stops before
			// anything is added.
			if (progListener.isCanceled())
				return;
			
			countItems();
			
			// Details are fetched only when some browsed items came back incomplete.
			if (incompleteCount > 0) {
    			// The progress maximum is the number of incomplete leaves. Every leaf still gets a
    			// details request in fetchDetails.
    			curProgress = 0;
    			progListener.setProgress(0);
    			progListener.setProgressMax(incompleteCount);
    			progListener.setIndeterminate(false);
    			progListener.setNote(BundleUtil.get().getStringLenient("tasks.ImportingOPCTags.Stage.ResolvingDetails"));
    			for (OPCItem item : items) {
    				if (progListener.isCanceled())
    					return;
    				fetchDetails(item);
    			}
			}
			
			progListener.setNote(BundleUtil.get().getStringLenient("tasks.ImportingOPCTags.Stage.CreatingTags"));
			curProgress = 0;
			progListener.setProgress(0);
			progListener.setProgressMax(totalCount);
			List<TagNode> tags = createTags();
			
			if (progListener.isCanceled())
				return;
			
			// processItemTagNodes is called from the task's run method, not from the caller of
			// importData.
			if (!tags.isEmpty()) {
                processItemTagNodes(tags);
			}
		
		}
		
		/**
		 * Items whose createTag returns null are skipped, so the list may be shorter than the
		 * number of items.
		 */
		private List<TagNode> createTags() {
		    List<TagNode> tags = new ArrayList<>(items.size());
		    for (OPCItem item : items) {
		        TagDefinition definition = item.createTag();
		        if (definition != null)
		            tags.add(definition);
		    }
		    return tags;
		}
		
		/**
		 * Branches are walked recursively; each leaf item is browsed again for its details and the
		 * first response element is merged into the item's existing browse element.
		 */
		private void fetchDetails(OPCItem item) throws Exception {
			if (item.getType() == OPCItemType.BRANCH) {
				List<OPCItem> children = item.getChildren();
				if (children != null) {
					for (OPCItem child : children) {
						fetchDetails(child);
						if (progListener.isCanceled())
							return;
					}
				}
				
			} else {
				List<BrowseElement> response = browser.browse(item.getBrowseElement().createRequestElement(4));
				// An empty response throws, which ends run and leaves the remaining items
				// unprocessed.
				if (response.isEmpty())
					throw new Exception("No response received for details request on item " + item.getBrowseElement().toString());
				
				BrowseElement oldElm = item.getBrowseElement();
				BrowseElement newElm = response.get(0);
				oldElm.fillInDetails(newElm);
				assert(item.isComplete());
				progListener.setProgress(++curProgress);
			}
		}

		/**
		 * Every item and branch is counted in totalCount, but only incomplete leaf items are
		 * counted in incompleteCount. For example, one branch holding two leaves, one of them
		 * incomplete, gives totalCount 3 and incompleteCount 1.
		 */
		private void countItems() {
			for (OPCItem item : items) {
				totalCount++;
				if (item.getType() == OPCItemType.ITEM && !item.isComplete())
					incompleteCount++;
				else if (item.getType() == OPCItemType.BRANCH)
					countItems(item);
			}
		}
		
		/**
		 * Applies the same counting rule as the top-level loop to a branch's children, recursing
		 * into nested branches.
		 */
		private void countItems(OPCItem branch) {
			List<OPCItem> children = branch.getChildren();
			if (children != null) {
				for (OPCItem item : children) {
					totalCount++;
					if (item.getType() == OPCItemType.ITEM && !item.isComplete())
						incompleteCount++;
					else if (item.getType() == OPCItemType.BRANCH)
						countItems(item);
				}
			}
		}
		
		/**
		 * Converts each selected tree node into an OPCItem, skipping meta nodes and nodes that are
		 * neither branch nor item. Progress counts top-level nodes, though the bar is shown as
		 * indeterminate.
		 */
		private List<OPCItem> browseForItems() {
			ArrayList<OPCItem> opcItems = new ArrayList<>();
			int pos = 0;
			progListener.setNote(BundleUtil.get().getStringLenient("tasks.ImportingOPCTags.Stage.BrowsingTags"));
			progListener.setProgress(0);
			progListener.setProgressMax(nodes.size());
			progListener.setIndeterminate(true);
			for (OPCTreeNode node : nodes) {
				if (!node.isMetaNode()) {
					if (node.getItemType() == OPCItemType.BRANCH)
						opcItems.add(new OPCItem(node.toString(), gatherChildren(node)));
					else if (node.getItemType() == OPCItemType.ITEM)
						opcItems.add(new OPCItem(node.getBrowseElement()));
				}
				// On cancel an empty list is returned rather than the items gathered so far.
				if (progListener.isCanceled()) 
					return Collections.emptyList();
				progListener.setProgress(++pos);
			}
			
			return opcItems;
		}
		
		private List<OPCItem> gatherChildren(OPCTreeNode parent) {
			// blockLoad is called before the child count is read, so the loop sees the node's
			// loaded children.
			parent.blockLoad();
			ArrayList<OPCItem> children = new ArrayList<>(parent.getChildCount());
			// Cancelling stops the loop early and returns the children collected so far.
			for (int i = 0; i < parent.getChildCount() && !progListener.isCanceled(); i++) {
				OPCTreeNode child = parent.getChildAt(i);
				if (!child.isMetaNode()) {
					if (child.getItemType() == OPCItemType.BRANCH) 
						children.add(new OPCItem(child.toString(), gatherChildren(child)));
					else if (child.getItemType() == OPCItemType.ITEM)
						children.add(new OPCItem(child.getBrowseElement()));
				}
			}
			return children;
		}
	}
	
	/**
	 * Walks a list by index, reading the list live on every call. nextElement past the end fails
	 * with the list's index exception rather than NoSuchElementException.
	 */
	protected class ListEnumerationWrapper <T> implements Enumeration<T> {
		List<T> obj;
		int ndx = 0;
		public ListEnumerationWrapper(List<T> object) {
			obj = object;
		}
		
		@Override
		public boolean hasMoreElements() {
			return ndx < obj.size();
		}

		@Override
		public T nextElement() {
			return obj.get(ndx++);
		}
	}
	
}
