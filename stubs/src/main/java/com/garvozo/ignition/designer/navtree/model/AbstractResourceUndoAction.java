// Stand-in for the host platform's undoable resource action.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.Resource;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceUndoAction {
    /** The resources of the nodes, folders with all they hold. */
    public static List<Resource> extractProjectResources(List<? extends AbstractNavTreeNode> nodes) {
        List<Resource> ret = new ArrayList<>();
        for (AbstractNavTreeNode n : nodes) {
            if (n instanceof AbstractResourceNavTreeNode) {
                AbstractResourceNavTreeNode rn = (AbstractResourceNavTreeNode) n;
                rn.getProjectResource().ifPresent(ret::add);
                if (n instanceof FolderNode) {
                    ret.addAll(extractProjectResources(n.children));
                }
            }
        }
        return ret;
    }
}
