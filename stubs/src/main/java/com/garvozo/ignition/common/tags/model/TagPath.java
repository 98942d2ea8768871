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

    /** True when the other path has the same source and starts with all of this path's parts. */
    default boolean isAncestorOf(TagPath other) {
        if (other == null || other.getPathLength() <= getPathLength()
            || !String.valueOf(getSource()).equalsIgnoreCase(String.valueOf(other.getSource()))) {
            return false;
        }
        for (int i = 0; i < getPathLength(); i++) {
            if (!getPathComponent(i).equalsIgnoreCase(other.getPathComponent(i))) {
                return false;
            }
        }
        return true;
    }
}
