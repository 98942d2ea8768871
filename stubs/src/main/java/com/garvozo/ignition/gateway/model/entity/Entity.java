// Stand-in for the host platform's status entity.
package com.garvozo.ignition.gateway.model.entity;

import com.codahale.metrics.Metric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Stand-in for the host platform's status entity: a named node with diagnostic metrics and
 * children, shown on the gateway's status pages. Its description, icon and navigation are taken
 * but not kept, as nothing here shows them.
 */
public class Entity {
    private final String name;
    private final Map<String, Supplier<? extends Metric>> metrics = new LinkedHashMap<>();
    private final List<Entity> children = new ArrayList<>();
    private IntSupplier childCount = () -> 0;
    private Supplier<Stream<Entity>> dynamicChildren = Stream::empty;

    public Entity(String name) {
        this.name = name;
    }

    public static Builder builder(String name) {
        return new Builder(new Entity(name));
    }

    public String getName() {
        return name;
    }

    public Map<String, Supplier<? extends Metric>> getMetrics() {
        return metrics;
    }

    public int getChildCount() {
        return children.size() + childCount.getAsInt();
    }

    public Stream<Entity> getChildren() {
        return Stream.concat(children.stream(), dynamicChildren.get());
    }

    /** Adds a child entity built by the configurer. */
    public Entity addChild(String childName, Consumer<Builder> configurer) {
        Builder b = builder(childName);
        configurer.accept(b);
        children.add(b.build());
        return b.build();
    }

    /** Builds an entity. */
    public static class Builder {
        private final Entity e;

        Builder(Entity e) {
            this.e = e;
        }

        public Builder description(String d) {
            return this;
        }

        public Builder iconUrl(String url) {
            return this;
        }

        public Builder navigation(String section, Consumer<Navigation> configurer) {
            configurer.accept(new Navigation());
            return this;
        }

        public Builder diagnostics(Consumer<Diagnostics> configurer) {
            configurer.accept(new Diagnostics(e));
            return this;
        }

        public Builder children(IntSupplier count, Supplier<Stream<Entity>> children) {
            e.childCount = count;
            e.dynamicChildren = children;
            return this;
        }

        public Entity build() {
            return e;
        }
    }

    /** Where the entity shows in the navigation. */
    public static class Navigation {
        public Navigation includeInSectionOverview() {
            return this;
        }

        public Navigation includeInDiagnosticOverview() {
            return this;
        }

        public Navigation navAction(String name, String url) {
            return this;
        }
    }

    /** The entity's metrics. */
    public static class Diagnostics {
        private final Entity e;

        Diagnostics(Entity e) {
            this.e = e;
        }

        public Diagnostics metric(String name, Supplier<? extends Metric> metric) {
            e.metrics.put(name, metric);
            return this;
        }
    }
}
