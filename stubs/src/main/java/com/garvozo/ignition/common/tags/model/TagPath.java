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

    /** Whether this path is a proper ancestor of the other: same source, and its parts start the other's. */
    boolean isAncestorOf(TagPath other);

    /** "[source]a/b/c", with ".Property" when the property isn't the value. */
    String toStringFull();

    /** The path without its source. */
    String toStringPartial();

}
