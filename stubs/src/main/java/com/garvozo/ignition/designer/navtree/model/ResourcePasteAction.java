// Stand-in for the host platform's undoable paste of project resources into a folder.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.project.DesignableProject;
import java.util.ArrayList;
import java.util.List;

public class ResourcePasteAction implements UndoManager.ProjectAction {
    private final DesignerContext context;
    private final AbstractResourceNavTreeNode parent;
    private final List<Resource> resources;
    private final List<Resource> created = new ArrayList<>();

    public ResourcePasteAction(DesignerContext context, AbstractNavTreeNode target, AbstractResourceNavTreeNode parent,
                               List<Resource> resources, String nounKey) {
        this.context = context;
        this.parent = parent;
        this.resources = resources;
    }

    /** Copies the resources under the parent folder, keeping their folder structure. */
    public boolean execute() {
        created.clear();
        ResourcePath into = parent.getResourcePath();
        List<ResourcePath> roots = new ArrayList<>();
        for (Resource r : resources) {
            if (resources.stream().noneMatch(o -> o != r && o.isFolder() && DesignableProject.isUnder(r.getResourcePath(), o.getResourcePath()))) {
                roots.add(r.getResourcePath());
            }
        }
        for (ResourcePath root : roots) {
            for (Resource r : resources) {
                if (r.getResourcePath().equals(root) || DesignableProject.isUnder(r.getResourcePath(), root)) {
                    String rest = r.getResourcePath().getPath().toString().substring(root.getParent().getPath().toString().length());
                    ResourcePath p = into.getResourceType().subPath(into.getPath().toString() + "/" + rest);
                    created.add(context.getProject().createResourceSafe(p, b -> b.putData(r.getData().map(d -> d.getBytes()).orElse(null))
                            .setFolder(r.isFolder()).setApplicationScope(r.getApplicationScope())));
                }
            }
        }
        return !created.isEmpty();
    }

    public boolean undo() {
        for (Resource r : created) {
            context.getProject().deleteResource(r.getResourceId());
        }
        return true;
    }


    public String getDescription() {
        return "paste";
    }
}
