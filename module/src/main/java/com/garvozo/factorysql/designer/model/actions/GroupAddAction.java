/*
 * Creates a new group resource of a given type through the create-resource dialog. The resource is
 * filled with the type's default group config in serialized form. Once the resource exists, the
 * new group is selected in the tree when a root node is known. The descriptor supplies the label
 * key, icon, default name and default config.
 */
package com.garvozo.factorysql.designer.model.actions;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.project.CreateResourceDialog;

import java.awt.event.ActionEvent;

public class GroupAddAction extends ResourceAction {
    private static final long serialVersionUID = 1L;
    private transient GroupTypeDescriptor typeDesc;

    /**
     * With withAddStyling the bundle key gets ".add" and the icon uses Add_16. For example, a root
     * key "k" gives "k.add" with styling and plain "k" without it.
     */
    public GroupAddAction(GroupProjectController controller, RootTreeNode rootNode, GroupTypeDescriptor descriptor, boolean withAddStyling) {
        super(
                controller,
                rootNode,
                descriptor.getBundleKeyRoot() + (withAddStyling ? ".add" : ""),
                descriptor.getIcon(withAddStyling ? ImageDescription.Add_16 : ImageDescription.Plain_16)
        );

        this.typeDesc = descriptor;
        this.rootNode = rootNode;
    }

    /**
     * Defaults to add styling, which suits menus that offer the action as "add".
     */
    public GroupAddAction(GroupProjectController controller, RootTreeNode rootNode, GroupTypeDescriptor descriptor) {
        this(controller, rootNode, descriptor, true);
    }

    /**
     * Passes a null root node, so the group is created in the fallback folder and nothing is
     * selected afterwards.
     */
    public GroupAddAction(GroupProjectController projectController, GroupTypeDescriptor desc) {
        this(projectController, null, desc);
    }

    public String getTypeKey() {
        return typeDesc.getTypeId();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DesignerContext context = controller.getDesignerContext();

        ResourcePath parentFolder = getParentFolder();

        CreateResourceDialog.newBuilder()
                .setContext(context)
                .setNoun(typeDesc.getDefaultName())
                .setFolder(parentFolder)
                .setResourceBuilder(builder -> {
                    // A fresh default config is created each time the builder runs, so two
                    // creations never share a config instance.
                    GroupConfig config = typeDesc.createDefaultGroupConfig();

                    builder.setApplicationScope(1)
                            .putData(GroupUtil.getSerializedSafe(context, config));
                })
                .setOnAfterCreated(newPath -> {
                    // Selection needs the tree. The ResourceId is made from the current project's
                    // name and the path the dialog created.
                    if (rootNode != null) {
                        rootNode.selectGroup(new ResourceId(context.getProject().getName(), newPath));
                    }
                })
                .buildAndDisplay();
    }
}
