// Stand-in for the host platform's writable tag.
package com.garvozo.ignition.common.sqltags.model;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.model.values.QualifiedValue;

public interface MutableTag extends Tag {
    void setAttribute(Property prop, QualifiedValue value);
}
