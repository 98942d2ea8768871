// Stand-in for the host platform's designer's project (resources kept as files in a project folder).
package com.garvozo.ignition.designer.project;

import com.garvozo.ignition.common.StringPath;
import com.garvozo.ignition.common.project.resource.ResourceNamingException;
import com.garvozo.ignition.common.resourcecollection.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourceListener;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.UndoManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The open project: its resources by path, the ones changed since the last save, and the
 * listeners told of each change. {@link ProjectFolder} reads and writes it.
 */
public class DesignableProject {
    private final String name;
    private final Map<ResourcePath, Resource> resources = new LinkedHashMap<>();
    private final Set<ResourcePath> changed = new HashSet<>();
    private final Set<ResourcePath> deleted = new HashSet<>();
    private final List<ResourceListener> listeners = new CopyOnWriteArrayList<>();

    public DesignableProject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addResourceListener(ResourceListener l) {
        listeners.add(l);
    }

    public void removeResourceListener(ResourceListener l) {
        listeners.remove(l);
    }

    /** Puts a resource read from storage, telling no one and marking nothing changed. */
    public synchronized void load(Resource r) {
        resources.put(r.getResourcePath(), r);
    }

    public synchronized Collection<Resource> getResources() {
        return new ArrayList<>(resources.values());
    }

    public synchronized Optional<Resource> getResource(ResourcePath path) {
        return Optional.ofNullable(resources.get(path));
    }

    public Optional<Resource> getResource(ResourceId id) {
        return getResource(id.getResourcePath());
    }

    /** The resource as held by this project itself (not inherited). */
    public Optional<Resource> getLocalResource(ResourceId id) {
        return getResource(id);
    }

    /** The resources directly inside the folder path; empty when the folder is absent. */
    public synchronized Optional<Collection<Resource>> browse(ResourcePath folder) {
        if (!folder.isResourceTypeFolder() && !resources.containsKey(folder)) {
            return Optional.empty();
        }
        List<Resource> ret = new ArrayList<>();
        for (Resource r : resources.values()) {
            ResourcePath parent = r.getResourcePath().getParent();
            if (parent != null && parent.equals(folder)) {
                ret.add(r);
            }
        }
        return Optional.of(ret);
    }

    /** Creates the resource, under a free name if the path is taken (" 1", " 2", ...), and the folders missing above it. */
    public Resource createResourceSafe(ResourcePath path, Consumer<Resource.Builder> init) {
        ResourcePath p = path;
        List<ChangeOperation.CreateResourceOperation> ops = new ArrayList<>();
        synchronized (this) {
            for (int i = 1; resources.containsKey(p); i++) {
                p = path.getParent().getChild(path.getName() + " " + i);
            }
            for (ResourcePath f = p.getParent(); f != null && !f.isResourceTypeFolder() && !resources.containsKey(f); f = f.getParent()) {
                Resource folder = Resource.newBuilder().setProjectName(name).setResourcePath(f).setFolder(true).build();
                put(folder);
                ops.add(0, new ChangeOperation.CreateResourceOperation(folder));
            }
        }
        Resource.Builder b = Resource.newBuilder().setProjectName(name).setResourcePath(p);
        init.accept(b);
        Resource r = b.build();
        put(r);
        ops.add(new ChangeOperation.CreateResourceOperation(r));
        fire(l -> l.resourcesCreated(name, ops));
        return r;
    }

    /** Creates the resource, or changes the existing one through the builder. */
    public Resource createOrModify(ResourcePath path, Consumer<Resource.Builder> change) {
        Optional<Resource> old = getResource(path);
        Resource.Builder b = old.map(Resource::toBuilder)
                .orElseGet(() -> Resource.newBuilder().setProjectName(name).setResourcePath(path));
        change.accept(b);
        Resource r = b.build();
        put(r);
        if (old.isPresent()) {
            fire(l -> l.resourcesModified(name, List.of(new ChangeOperation.ModifyResourceOperation(r))));
        } else {
            fire(l -> l.resourcesCreated(name, List.of(new ChangeOperation.CreateResourceOperation(r))));
        }
        return r;
    }

    /** Deletes the resource and, for a folder, everything under it. */
    public void deleteResource(ResourceId id) {
        List<ChangeOperation.DeleteResourceOperation> ops = new ArrayList<>();
        synchronized (this) {
            for (ResourcePath p : new ArrayList<>(resources.keySet())) {
                if (p.equals(id.getResourcePath()) || isUnder(p, id.getResourcePath())) {
                    resources.remove(p);
                    changed.remove(p);
                    deleted.add(p);
                    ops.add(new ChangeOperation.DeleteResourceOperation(new ResourceId(name, p)));
                }
            }
        }
        if (!ops.isEmpty()) {
            fire(l -> l.resourcesDeleted(name, ops));
        }
    }

    /** Renames the resource (a folder with all it holds); undone and redone through the undo manager. */
    public void renameResource(ResourceId id, String newName) throws ResourceNamingException {
        ResourcePath from = id.getResourcePath();
        if (newName == null || newName.isBlank() || newName.contains("/")) {
            throw new ResourceNamingException("Invalid name: " + newName);
        }
        ResourcePath to = from.getParent().getChild(newName);
        if (getResource(to).isPresent()) {
            throw new ResourceNamingException("A resource named '" + newName + "' already exists.");
        }
        move(from, to);
        UndoManager.getInstance().add(new UndoManager.ProjectAction() {
            public boolean execute() { return move(from, to); }

            public boolean undo() { return move(to, from); }

            public String getDescription() { return "rename"; }
        });
    }

    private boolean move(ResourcePath from, ResourcePath to) {
        if (getResource(from).isEmpty() || getResource(to).isPresent()) {
            return false;
        }
        Map<ResourcePath, Resource> moved = new LinkedHashMap<>();
        synchronized (this) {
            for (Resource r : resources.values()) {
                ResourcePath p = r.getResourcePath();
                if (p.equals(from) || isUnder(p, from)) {
                    String rest = p.getPath().toString().substring(from.getPath().toString().length());
                    ResourcePath np = new ResourcePath(p.getResourceType(), StringPath.parse(to.getPath().toString() + rest));
                    moved.put(p, r.toBuilder().setResourcePath(np).build());
                }
            }
        }
        for (Map.Entry<ResourcePath, Resource> e : moved.entrySet()) {
            deleteResource(new ResourceId(name, e.getKey()));
        }
        for (Resource r : moved.values()) {
            put(r);
            fire(l -> l.resourcesCreated(name, List.of(new ChangeOperation.CreateResourceOperation(r))));
        }
        return true;
    }

    /**
     * Every path counts as local here and, below, none as inherited, so getLocalResource returns
     * the same as getResource; the platform's project can also hold resources inherited from a
     * parent project, and for those these answers differ.
     */
    public boolean isLocal(ResourcePath path) {
        return true;
    }

    public boolean isInherited(ResourcePath path) {
        return false;
    }

    public synchronized boolean isChanged(ResourcePath path) {
        return changed.contains(path);
    }

    /** The paths changed and deleted since the last save; clears both. */
    public synchronized List<Set<ResourcePath>> takeChanges() {
        List<Set<ResourcePath>> ret = List.of(new HashSet<>(changed), new HashSet<>(deleted));
        changed.clear();
        deleted.clear();
        return ret;
    }

    private synchronized void put(Resource r) {
        resources.put(r.getResourcePath(), r);
        changed.add(r.getResourcePath());
        deleted.remove(r.getResourcePath());
    }

    /** True where the path lies below the folder, at any depth. */
    public static boolean isUnder(ResourcePath p, ResourcePath folder) {
        for (ResourcePath q = p.getParent(); q != null; q = q.getParent()) {
            if (q.equals(folder)) {
                return true;
            }
        }
        return false;
    }

    private void fire(Consumer<ResourceListener> event) {
        for (ResourceListener l : listeners) {
            event.accept(l);
        }
    }
}
