// Stand-in for the host platform's web resource manager: the web UI's navigation model.
package com.garvozo.ignition.gateway.web;

import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.gateway.web.systemjs.SystemJsModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class WebResourceManager {
    private final NavigationModel navigationModel = new NavigationModel();

    public NavigationModel getNavigationModel() {
        return navigationModel;
    }

    /** The web UI's navigation sections. */
    public static class NavigationModel {
        private final Section services = new Section();

        public Section getServices() {
            return services;
        }
    }

    /** A navigation section holding categories. */
    public static class Section {
        private final Map<String, Category> categories = new LinkedHashMap<>();

        public Section addCategory(String id, Consumer<Category> configurer) {
            Category c = new Category();
            configurer.accept(c);
            categories.put(id, c);
            return this;
        }
    }

    /** A navigation category: a label, mounted pages and the resource types it shows. */
    public static class Category {
        private String label;
        private int position;
        private final Map<String, SystemJsModule> mounts = new LinkedHashMap<>();
        private final List<ResourceType> resourceTypes = new ArrayList<>();

        public Category label(String label) {
            this.label = label;
            return this;
        }

        public Category mount(String path, String component, SystemJsModule module) {
            mounts.put(path, module);
            return this;
        }

        public Category position(int position) {
            this.position = position;
            return this;
        }

        public Category addAssociatedResourceType(ResourceType type) {
            resourceTypes.add(type);
            return this;
        }
    }
}
