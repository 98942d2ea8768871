// Stand-in for the host platform's undoable delete of project resources.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.util.List;

public class ResourceDeleteAction implements UndoManager.ProjectAction {
    private final DesignerContext context;
    private final List<Resource> resources;
    private final String actionWordKey;

    public ResourceDeleteAction(DesignerContext context, List<AbstractNavTreeNode> nodes, String actionWordKey, String nounKey) {
        this.context = context;
        this.resources = AbstractResourceUndoAction.extractProjectResources(nodes);
        this.actionWordKey = actionWordKey;
    }

    public boolean execute() {
        if (resources.isEmpty()) {
            return false;
        }
        for (Resource r : resources) {
            context.getProject().deleteResource(r.getResourceId());
        }
        return true;
    }

    public boolean undo() {
        for (Resource r : resources) {
            context.getProject().createOrModify(r.getResourcePath(), b -> b.putData(r.getData().map(d -> d.getBytes()).orElse(null)).setFolder(r.isFolder()));
        }
        return true;
    }


    public String getDescription() {
        return actionWordKey;
    }
}
