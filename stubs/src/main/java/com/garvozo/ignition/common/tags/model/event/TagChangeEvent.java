// Stand-in for the host platform's tag change event.
package com.garvozo.ignition.common.tags.model.event;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.tags.model.TagPath;

public class TagChangeEvent {
    private final TagPath tagPath;
    private final QualifiedValue value;
    /**
     * Stored without a getter here; the platform's event has isInitial().
     */
    private final boolean initial;

    public TagChangeEvent(TagPath tagPath, QualifiedValue value, boolean initial) {
        this.tagPath = tagPath;
        this.value = value;
        this.initial = initial;
    }

    public TagPath getTagPath() {
        return tagPath;
    }

    public QualifiedValue getValue() {
        return value;
    }
}
