/*
 * Base for tree actions that create project resources. It holds the project controller and an
 * optional root node, and works out which folder a new resource belongs in.
 */
package com.garvozo.factorysql.designer.model.actions;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;

import javax.swing.Icon;

public abstract class ResourceAction extends BaseAction {
    /**
     * Package-private, so subclasses in this package use the field directly in actionPerformed to
     * reach the DesignerContext.
     */
    GroupProjectController controller;
    protected RootTreeNode rootNode;

    public ResourceAction(GroupProjectController controller, String bundleKey, Icon icon) {
        this(controller, null, bundleKey, icon);
    }

    public ResourceAction(GroupProjectController controller, RootTreeNode rootNode, String bundleKey, Icon icon) {
        super(bundleKey, icon);
        this.controller = controller;
        this.rootNode = rootNode;
    }

    protected GroupProjectController getController() {
        return controller;
    }

    /**
     * Uses the folder currently selected under the root node. If there is no root node or no
     * folder is selected, it falls back to a ResourcePath of ModuleMeta.RESOURCE_TYPE with an
     * empty path.
     */
    protected ResourcePath getParentFolder() {
        GroupFolderNode folder = rootNode == null ? null : GroupUtil.getSelectedFolderNode(rootNode);
        if (folder == null) {
            return new ResourcePath(ModuleMeta.RESOURCE_TYPE, "");
        } else {
            return folder.getResourcePath();
        }
    }
}
