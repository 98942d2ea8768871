// Stand-in for the host platform's project browser folder node.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.resourcecollection.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceListener;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A folder of resources. Its children follow the project's resources under its path. */
public abstract class FolderNode extends AbstractResourceNavTreeNode {
    private final ResourceListener listener = new ResourceListener() {
        public void resourcesCreated(String project, List<ChangeOperation.CreateResourceOperation> ops) { queueCheck(); }
        public void resourcesModified(String project, List<ChangeOperation.ModifyResourceOperation> ops) { }
        public void resourcesDeleted(String project, List<ChangeOperation.DeleteResourceOperation> ops) { queueCheck(); }
    };

    /** The root folder of a resource type. */
    protected FolderNode(DesignerContext context, ResourceType type, int applicationScope) {
        super(context, type.rootPath());
    }

    protected FolderNode(DesignerContext context, Resource folder, int applicationScope) {
        super(context, folder.getResourcePath());
        setName(folder.getResourceName());
        setText(folder.getResourceName());
    }

    /** The child node for a resource, or null for none. */
    protected abstract AbstractNavTreeNode createChildNode(Resource r);

    public boolean isTopLevelNode() {
        return getResourcePath().isResourceTypeFolder();
    }

    @Override
    public void install(AbstractNavTreeNode parent) {
        super.install(parent);
        context.getProject().addResourceListener(listener);
    }

    @Override
    public void uninstall() {
        context.getProject().removeResourceListener(listener);
        super.uninstall();
    }

    private void queueCheck() {
        if (EventQueue.isDispatchThread()) {
            checkChildren();
        } else {
            EventQueue.invokeLater(this::checkChildren);
        }
    }

    /** Brings the children in line with the resources under this folder: folders first, then by name. */
    protected void checkChildren() {
        Collection<Resource> now = context.getProject().browse(getResourcePath()).orElse(List.of());
        Map<ResourcePath, AbstractNavTreeNode> have = new HashMap<>();
        for (AbstractNavTreeNode c : new ArrayList<>(children)) {
            if (c instanceof AbstractResourceNavTreeNode) {
                ResourcePath p = ((AbstractResourceNavTreeNode) c).getResourcePath();
                if (now.stream().noneMatch(r -> r.getResourcePath().equals(p))) {
                    removeChild(c);
                } else {
                    have.put(p, c);
                }
            }
        }
        List<Resource> sorted = new ArrayList<>(now);
        sorted.sort(Comparator.comparing((Resource r) -> !r.isFolder()).thenComparing(Resource::getResourceName));
        for (Resource r : sorted) {
            if (!have.containsKey(r.getResourcePath())) {
                AbstractNavTreeNode n = createChildNode(r);
                if (n != null) {
                    int i = 0;
                    while (i < children.size() && sortsBefore(children.get(i), r)) {
                        i++;
                    }
                    addChild(n, i);
                }
            }
        }
    }

    private static boolean sortsBefore(AbstractNavTreeNode n, Resource r) {
        boolean nFolder = n instanceof FolderNode;
        if (nFolder != r.isFolder()) {
            return nFolder;
        }
        return n.getName().compareTo(r.getResourceName()) < 0;
    }

    /** Selects the node of the resource at the path, below this folder. */
    public void selectChild(ResourcePath path) {
        checkChildren();
        for (AbstractNavTreeNode c : children) {
            if (c instanceof AbstractResourceNavTreeNode && ((AbstractResourceNavTreeNode) c).getResourcePath().equals(path)) {
                c.select();
                return;
            }
            if (c instanceof FolderNode) {
                ((FolderNode) c).selectChild(path);
            }
        }
    }

    /** True when the clipboard holds the very nodes selected. */
    protected boolean pastingOnSelf(List<? extends AbstractNavTreeNode> selected, Transferable contents) {
        try {
            Object data = contents.getTransferData(com.garvozo.ignition.client.util.ResourceTransferUtil.DATA_FLAVOR);
            if (data instanceof List && selected.size() == 1 && selected.get(0) instanceof AbstractResourceNavTreeNode) {
                ResourcePath p = ((AbstractResourceNavTreeNode) selected.get(0)).getResourcePath();
                for (Object o : (List<?>) data) {
                    if (o instanceof Resource && Objects.equals(((Resource) o).getResourcePath(), p) && ((Resource) o).isFolder()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** A transferable holding copies of the resources. */
    protected Transferable createResourceCopy(List<Resource> resources) {
        List<Resource> copy = new ArrayList<>(resources);
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {com.garvozo.ignition.client.util.ResourceTransferUtil.DATA_FLAVOR};
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return com.garvozo.ignition.client.util.ResourceTransferUtil.DATA_FLAVOR.equals(f);
            }

            public Object getTransferData(DataFlavor f) {
                return copy;
            }
        };
    }
}
