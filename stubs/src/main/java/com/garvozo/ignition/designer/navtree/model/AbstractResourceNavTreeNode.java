// Stand-in for the host platform's project browser node of a resource.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.util.Optional;

public abstract class AbstractResourceNavTreeNode extends AbstractNavTreeNode {
    protected ResourceId resourceId;

    protected AbstractResourceNavTreeNode(DesignerContext context, ResourcePath path) {
        super(context);
        this.resourceId = new ResourceId(context.getProject().getName(), path);
    }

    public ResourceId getResourceId() { return resourceId; }

    public ResourcePath getResourcePath() { return resourceId.getResourcePath(); }

    public Optional<Resource> getProjectResource() {
        return context.getProject().getResource(resourceId);
    }

    public boolean isValidName(String name) {
        return name != null && !name.isBlank() && !name.contains("/") && name.trim().equals(name);
    }

    /** Badges of other designers editing the resource; this stand-in has no other users. */
    protected void addConcurrentUsersBadges(BadgeTreeCellRenderer renderer, boolean selected) {
    }

    @Override
    public void onEdit(String newText) {
        try {
            context.getProject().renameResource(resourceId, newText);
        } catch (Exception e) {
            log.warn("Rename failed", e);
        }
    }
}
