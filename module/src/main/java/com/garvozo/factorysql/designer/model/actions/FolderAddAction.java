/*
 * Adds a folder action to the group navigation tree. When triggered, it opens the designer's
 * create-resource dialog, naming the new resource a folder and placing it under the currently
 * selected folder.
 */
package com.garvozo.factorysql.designer.model.actions;

import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.project.CreateResourceDialog;

import java.awt.event.ActionEvent;

public class FolderAddAction extends ResourceAction {
    public FolderAddAction(GroupProjectController controller) {
        // Without a root node, getParentFolder cannot see a selection, so new folders go to the
        // fallback path of ResourceAction.
        this(controller, null);
    }

    public FolderAddAction(GroupProjectController controller, RootTreeNode rootNode) {
        super(controller, rootNode, "fsql.groups.folder.add", IconUtil.getRootIconScaled("nav/folder-closed.png", 16));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DesignerContext context = controller.getDesignerContext();

        ResourcePath parentFolder = getParentFolder();

        // The resource builder only marks the resource as a folder and sets no data. The dialog
        // handles naming and creation.
        CreateResourceDialog.newBuilder()
                .setContext(context)
                .setNoun("Folder")
                .setFolder(parentFolder)
                .setResourceBuilder(builder -> builder.setFolder(true))
                .buildAndDisplay();
    }
}
