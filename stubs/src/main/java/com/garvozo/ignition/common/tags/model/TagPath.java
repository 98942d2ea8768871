// Stand-in for the host platform's tag path: a source (provider), path parts and a property.
package com.garvozo.ignition.common.tags.model;

import com.garvozo.ignition.common.config.Property;

public interface TagPath {
    String getSource();

    int getPathLength();

    String getPathComponent(int index);

    String getItemName();

    Property<?> getProperty();

    TagPath getParentPath();

    TagPath getChildPath(String name);

    /** "[source]a/b/c", with ".Property" when the property isn't the value. */
    String toStringFull();

    /** The path without its source. */
    String toStringPartial();

    /** True when this path is a proper ancestor of the other one (same source, leading parts). */
    default boolean isAncestorOf(TagPath other) {
        if (other == null || other.getPathLength() <= getPathLength()
                || !java.util.Objects.equals(getSource(), other.getSource())) {
            return false;
        }
        for (int i = 0; i < getPathLength(); i++) {
            if (!getPathComponent(i).equals(other.getPathComponent(i))) {
                return false;
            }
        }
        return true;
    }
}
