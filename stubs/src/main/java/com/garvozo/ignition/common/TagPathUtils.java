// Stand-in for the host platform's tag path helpers.
package com.garvozo.ignition.common;

import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.tags.model.TagPath;

public class TagPathUtils {
    /** True when the path names no property or the value property. */
    public static boolean isValueOrNullProp(TagPath path) {
        return path.getProperty() == null || path.getProperty() == TagProp.Value;
    }
}
