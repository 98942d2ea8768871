package com.garvozo.factorysql.designer.model.dnd;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.BlockDropFolderOptionPanel;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.sqltags.model.Tag;
import com.garvozo.ignition.common.sqltags.model.TagNode;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.browsing.NodeBrowseInfo;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.IgnitionDesigner;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCTreeNode;
import com.garvozo.ignition.designer.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JOptionPane;

/**
 * Turns dropped tag or OPC nodes into block items. Each item holds one explicit segment whose path
 * array lists every dropped path. currentItem, newSegment, newPaths and dType describe the item
 * being built until commitItem moves it into newItems.
 */
public class BlockItemDnDHandler extends BasicItemDnDHandler {
    private List<ItemConfig> newItems;
    private ItemConfig currentItem = null;
    private ExplicitSegmentConfig newSegment;
    private List<String> newPaths;
    // If we are looking at multiple nodes to create an item from, do we combine them into 1 or split them apart
    boolean groupFolders = true;
    /**
     * Data type shared by the current item's paths. It becomes String as soon as two paths differ.
     */
    DataType dType;

    public BlockItemDnDHandler(ConfigController controller) {
        super(controller);
    }

    @Override
    protected void processTagImport(@Nullable List<NodeBrowseInfo> nodes) {
        if (nodes != null && !nodes.isEmpty()) {
            // currentItem is cleared here because a cancelled drop can leave its unfinished item
            // behind.
            newItems = new ArrayList<>();
            currentItem = null;

            BasicItemDnDHandler.ListEnumerationWrapper<NodeBrowseInfo> itr =
                    new BasicItemDnDHandler.ListEnumerationWrapper<>(nodes);
            blockProcessTagNodes(itr);

            if (newSegment != null) {
                newSegment.setPathArray(newPaths.toArray(new String[newPaths.size()]));
            }

            // Stays empty after a cancelled folder dialog, because the prompt always comes before
            // the first commit.
            if (!newItems.isEmpty()) {
                getController().addArrayValues(
                        CommonGroupProperties.CONFIGURED_ITEMS,
                        newItems.toArray(new ItemConfig[newItems.size()])
                );
            }
        }
    }

    @SuppressWarnings("serial")
    protected class CancelException extends Exception {
    }

    /**
     * Folders are handled as they are met. Plain tags are held back and added after all folders,
     * so they form an item of their own when folders are split, or join the last folder's item
     * when grouped.
     */
    protected void blockProcessTagNodes(Enumeration<NodeBrowseInfo> nodes) {
        // Continue to track first folder - if we run into another folder, we should address that
        boolean firstFolder = true;
        boolean hasAskedFolder = false;

        List<NodeBrowseInfo> nonFolderNodes = new ArrayList<>();

        try {
            // Loop through all nodes
            while (nodes.hasMoreElements()) {
                NodeBrowseInfo tn = nodes.nextElement();

                TagObjectType objType = tn.getObjectType();
                if (hasSubTags(objType)) {
                    // Only a second folder triggers the prompt, and only once per drop. A single
                    // folder uses whatever groupFolders was left at by an earlier drop (true at
                    // first).
                    if (!firstFolder && !hasAskedFolder) {
                        askForFolders();
                        hasAskedFolder = true;
                    }

                    // If we want folders to be separate, start a new item by committing what we have
                    if (!groupFolders) {
                        // Does nothing when no item is being built, so the first folder never
                        // produces an empty item.
                        commitItem();
                    }

                    // If we have multiple folders and want to put them into one item - those should be treated as
                    // multiple different paths within the same item. So we will add them to the list
                    List<NodeBrowseInfo> subNodes = getFlattenedTagTreeNodes(Arrays.asList(tn));
                    // The item's name and target column come from the first node added after a
                    // commit.
                    for (NodeBrowseInfo sn : subNodes) {
                        addTagToCurrentItem(sn, sn.getFullPath());
                    }

                    // Regardless of what happens, we've handled this node.
                    firstFolder = false;
                } else {
                    nonFolderNodes.add(tn);
                }
            }

            if (!nonFolderNodes.isEmpty()) {
                // If we have some items as well as some folders, we should start a new item for these
                if (!groupFolders) {
                    commitItem();
                }

                for (NodeBrowseInfo sn : nonFolderNodes) {
                    addTagToCurrentItem(sn, sn.getFullPath());
                }
            }

            // Make sure we clean up, whether or not we added items
            commitItem();

        } catch (CancelException e) {
            // Do nothing if the user cancelled.
        }


    }

    @Override
    protected void processOpcImport(@Nullable List<OPCTreeNode> nodes) throws Exception {
        if (nodes != null && !nodes.isEmpty()) {
            newItems = new ArrayList<>();
            currentItem = null;

            super.processOpcImport(nodes);
        }
    }

    @Override
    protected void processItemTagNodes(List<TagNode> tags) {
        if(tags != null && !tags.isEmpty()) {

            // Sorts the caller's list in place, by the type's int value, so nodes of the same type
            // are handled together.
            Collections.sort(tags, Comparator.comparingInt(o -> o.getType().getIntValue()));

            // Continue to track first folder - if we run into another folder, we should ask how to handle that
            boolean firstFolder = true;
            boolean hasAskedFolder = false;
            // Loop through all nodes
            try {
                for (TagNode n : tags) {
                    if (n.getType() == TagType.Folder) {
                        if (!firstFolder && !hasAskedFolder) {
                            askForFolders();
                            hasAskedFolder = true;
                        }

                        // If we want folders to be separate, start a new item by committing what we have
                        if (!groupFolders) {
                            commitItem();
                        }

                        // If we have multiple folders and want to put them into one item - those should be treated as multiple different paths
                        // within the same item. So we will add them to the list
                        List<TagNode> subNodes = getFlattenedNodes(n);
                        for (TagNode sn : subNodes) {
                            // The OPC item path attribute is cast to String, and that path is what
                            // the segment stores.
                            addOpcNodeToCurrentItem(sn, (String) sn.getAttribute(TagProp.OPCItemPath).getValue());
                        }

                        // Regardless of what happens, we've handled this node.
                        firstFolder = false;
                    } else {
                        addOpcNodeToCurrentItem(n, (String) n.getAttribute(TagProp.OPCItemPath).getValue());
                    }
                }

                // Make sure we clean up, whether or not we added items
                commitItem();

            } catch (CancelException e) {
                // A cancelled drop adds nothing. Its unfinished item stays in currentItem until
                // the next drop clears it.
                return;
            }

            if (!newItems.isEmpty()) {
                ItemConfig[] newItemsArry = newItems.toArray(new ItemConfig[newItems.size()]);
                // All or none: nothing is added unless validateItemTypes accepts the new items for
                // the controller's type key.
                if (GroupUtil.validateItemTypes(newItemsArry, getController().getTypeKey())) {
                    getController().addArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, newItemsArry);
                }
            }
        }
    }

    /**
     * Starts a new item on the first call after a commit, then adds one path. Name, column and OPC
     * server come from that first node. Later nodes only add paths and may widen the data type.
     */
    protected void addOpcNodeToCurrentItem(Tag n, String path) {
        // If we are starting from scratch, initialize the new item
        if (currentItem == null) {
            ItemTypeDescriptor desc = GroupTypeRegistry.getInstance().getItemDescriptor("block_item");

            String colName = DBUtil.toSafeDBColumnName(n.getName());
            currentItem = desc.createDefaultItemConfig();
            // Example: column "Temp" gives "Item_Temp", and "_Temp" also gives "Item_Temp" with no
            // doubled underscore.
            currentItem.setName(String.format("Item%s%s", colName.startsWith("_") ? "" : "_", colName));

            newSegment = new ExplicitSegmentConfig();
            newSegment.setPropertyValue(CommonItemProperties.SEGMENT_ITEM_TYPE, SegmentItemType.OPCITEM);
            newPaths = new ArrayList<>();
            currentItem.setPropertyValue(CommonItemProperties.BLOCK_SEGMENT, newSegment);
            currentItem.setPropertyValue(CommonItemProperties.TARGET_NAME, colName);

            dType = n.getDataType();

            // The server is read from the first node only, and every path of the item shares it.
            String opcServer = (String) n.getAttribute(TagProp.OPCServer).getValue();
            newSegment.setOPCServer(opcServer);
        }

        // If we find differing data types, default to string
        if (dType != n.getDataType()) {
            // The comparison is against the running type, so once String it stays String.
            dType = DataType.String;
        }

        // If we've been handed a path, add it to the path array
        if (path != null) {
            // A null path adds no entry, but the node has already counted toward the data type.
            newPaths.add(path);
        }
    }

    /**
     * Same rules as addOpcNodeToCurrentItem, but the segment is SQLTAG-typed, stores full tag path
     * strings and sets no OPC server.
     */
    protected void addTagToCurrentItem(NodeBrowseInfo info, TagPath path) {
        // If we are starting from scratch, initialize the new item
        if (currentItem == null) {
            ItemTypeDescriptor desc = GroupTypeRegistry.getInstance().getItemDescriptor("block_item");

            String colName = DBUtil.toSafeDBColumnName(info.getName());
            currentItem = desc.createDefaultItemConfig();
            currentItem.setName(String.format("Item%s%s", colName.startsWith("_") ? "" : "_", colName));

            newSegment = new ExplicitSegmentConfig();
            newSegment.setPropertyValue(CommonItemProperties.SEGMENT_ITEM_TYPE, SegmentItemType.SQLTAG);
            newPaths = new ArrayList<>();
            currentItem.setPropertyValue(CommonItemProperties.BLOCK_SEGMENT, newSegment);
            currentItem.setPropertyValue(CommonItemProperties.TARGET_NAME, colName);

            dType = info.getDataType();
        }

        // If we find differing data types, default to string
        if (dType != info.getDataType()) {
            dType = DataType.String;
        }

        // If we've been handed a path, add it to the path array
        if (path != null) {
            newPaths.add(path.toStringFull());
        }
    }

    /**
     * Paths and data type are written only now because both keep changing after the item is
     * created. Repeated calls are harmless.
     */
    protected void commitItem() {
        // If we haven't instantiated a current item for whatever reason, we have nothing to do.
        if (currentItem != null) {
            // Finalize the item, add it to the new items and stop tracking it
            newSegment.setPathArray(newPaths.toArray(new String[newPaths.size()]));
            currentItem.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, dType);
            newItems.add(currentItem);
            currentItem = null;
            return;
        }
    }

    /**
     * Any result other than OK (0), including closing the dialog, cancels the whole drop.
     */
    protected void askForFolders() throws CancelException {
        BlockDropFolderOptionPanel panel = new BlockDropFolderOptionPanel();
        if (0 == JOptionPane.showConfirmDialog(IgnitionDesigner.getFrame(), panel, "Create Separate Items?",
                JOptionPane.OK_CANCEL_OPTION)) {
            // true means folders are combined into the current item, and false commits before each
            // folder.
            groupFolders = panel.shouldCreateSingleItem();
        } else {
            throw new CancelException();
        }
    }

}
