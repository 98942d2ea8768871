// Stand-in for the host platform's lifecycle factory.
package com.garvozo.ignition.gateway.resourcecollection;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceFilter;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's lifecycle factory: one lifecycle per accepted collection, fed with
 * the filtered resources at startup and with every later change.
 */
public abstract class ResourceCollectionLifecycleFactory<T extends ResourceCollectionLifecycle>
    implements ResourceCollectionListener {
    private final ResourceCollectionManager manager;
    private final Map<String, T> lifecycles = new ConcurrentHashMap<>();

    protected ResourceCollectionLifecycleFactory(ResourceCollectionManager manager) {
        this.manager = manager;
    }

    public abstract T createLifecycle(RuntimeResourceCollection collection);

    protected ResourceFilter getResourceFilter() {
        return ResourceFilter.newBuilder().build();
    }

    public Predicate<RuntimeResourceCollection> getResourceCollectionFilter() {
        return c -> true;
    }

    public void startup() {
        manager.addListener(this);
        for (RuntimeResourceCollection c : manager.getResourceCollections()) {
            start(c);
        }
    }

    public void shutdown() {
        manager.removeListener(this);
        new ArrayList<>(lifecycles.keySet()).forEach(this::stop);
    }

    public Collection<T> getLifecycles() {
        return new ArrayList<>(lifecycles.values());
    }

    public Optional<T> getLifecycle(String name) {
        return Optional.ofNullable(lifecycles.get(name));
    }

    private List<Resource> filter(List<Resource> resources) {
        ResourceFilter f = getResourceFilter();
        return resources.stream().filter(r -> f.accepts(r.getResourceType())).collect(Collectors.toList());
    }

    private void start(RuntimeResourceCollection c) {
        if (!getResourceCollectionFilter().test(c)) {
            return;
        }
        T lifecycle = createLifecycle(c);
        lifecycles.put(c.getName(), lifecycle);
        lifecycle.onStartup(filter(c.getResources()));
    }

    private void stop(String name) {
        T lifecycle = lifecycles.remove(name);
        if (lifecycle != null) {
            // Hands over no resource ids, where the host platform's factory passes the ids of the
            // collection's resources.
            lifecycle.onShutdown(List.of());
        }
    }

    @Override
    public void collectionChanged(RuntimeResourceCollection c, List<Resource> created, List<Resource> modified,
        List<ResourceId> deleted) {
        T lifecycle = lifecycles.get(c.getName());
        if (lifecycle == null) {
            start(c);
            return;
        }
        List<Resource> cr = filter(created);
        List<Resource> mod = filter(modified);
        if (!cr.isEmpty()) {
            lifecycle.onResourcesCreated(cr);
        }
        if (!mod.isEmpty()) {
            lifecycle.onResourcesModified(mod);
        }
        if (!deleted.isEmpty()) {
            lifecycle.onResourcesDeleted(deleted);
        }
    }

    @Override
    public void manifestChanged(RuntimeResourceCollection c, ResourceCollectionManifest manifest) {
        T lifecycle = lifecycles.get(c.getName());
        if (lifecycle != null) {
            lifecycle.onManifestChanged(manifest);
        }
    }
}
