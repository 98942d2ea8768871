// Stand-in for the host platform's tag path: a source (provider), path parts and a property.
package com.garvozo.ignition.common.tags.model;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.sqltags.model.TagProp;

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
    default String toStringFull() {
        String source = getSource();
        return (source == null ? "" : "[" + source + "]") + toStringPartial();
    }

    /** The path without its source. */
    default String toStringPartial() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getPathLength(); i++) {
            sb.append(i == 0 ? "" : "/").append(getPathComponent(i));
        }
        Property<?> p = getProperty();
        return p == null || p == TagProp.Value ? sb.toString() : sb + "." + p.getName();
    }

}
