// Stand-in for the host platform's runtime resource collection: a project's resources as the gateway sees them.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.project.ProjectInvalidException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class RuntimeResourceCollection {
    private final String name;
    private final ResourceCollectionManifest manifest;
    private final Map<ResourcePath, Resource> resources;

    public RuntimeResourceCollection(String name, ResourceCollectionManifest manifest, Map<ResourcePath, Resource> resources) {
        this.name = name;
        this.manifest = manifest;
        this.resources = Map.copyOf(resources);
    }

    public String getName() {
        return name;
    }

    public ResourceCollectionManifest getManifest() {
        return manifest;
    }

    public boolean isEnabled() {
        return manifest.isEnabled();
    }

    /** A collection that can be inherited only is not run on its own. */
    public boolean isRunnable() {
        return !manifest.isInheritable();
    }

    public List<Resource> getResources() {
        return List.copyOf(resources.values());
    }

    public Optional<Resource> getResource(ResourcePath path) {
        return Optional.ofNullable(resources.get(path));
    }

    public List<Resource> getResourcesOfType(ResourceType type) {
        return resources.values().stream().filter(r -> r.getResourceType().equals(type)).collect(Collectors.toList());
    }

    /** This collection, when it has a name and a manifest. */
    public RuntimeResourceCollection validateOrThrow() throws ProjectInvalidException {
        if (name == null || name.isBlank() || manifest == null) {
            throw new ProjectInvalidException("Project has no name or manifest");
        }
        return this;
    }
}
