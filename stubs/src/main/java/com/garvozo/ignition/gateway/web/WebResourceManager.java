// Stand-in for the host platform's web resource manager: the web UI's navigation model.
package com.garvozo.ignition.gateway.web;

import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.gateway.web.systemjs.SystemJsModule;

import java.util.function.Consumer;

/**
 * Stand-in for the host platform's web resource manager. There is no web UI here to show the
 * navigation, so the categories a module adds are configured and not kept.
 */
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
        public Section addCategory(String id, Consumer<Category> configurer) {
            configurer.accept(new Category());
            return this;
        }
    }

    /** A navigation category: a label, mounted pages and the resource types it shows. */
    public static class Category {
        public Category label(String label) {
            return this;
        }

        public Category mount(String path, String component, SystemJsModule module) {
            return this;
        }

        public Category position(int position) {
            return this;
        }

        public Category addAssociatedResourceType(ResourceType type) {
            return this;
        }
    }
}
