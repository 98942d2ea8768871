// Stand-in for the host platform's tag editor controller over a property set.
package com.garvozo.ignition.designer.sqltags.config.adapters;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.sqltags.model.TagProviderMeta;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.util.Flags;
import com.garvozo.ignition.designer.model.DesignerContext;

public class BasicTagEditController<T extends PropertySet> {
    private final DesignerContext context;
    private final T target;
    private final Flags flags;
    private boolean editable = true;

    public BasicTagEditController(DesignerContext context, T target, boolean intersection, boolean inherited,
                                  TagProviderMeta providerMeta, Flags tagEditingFlags, TagPath relativePath, boolean isNew) {
        this.context = context;
        this.target = target;
        this.flags = tagEditingFlags;
    }

    public DesignerContext getContext() { return context; }

    public T getTarget() { return target; }

    public Flags getFlags() { return flags; }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public <V> V get(Property<V> prop) { return target.get(prop); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void set(Property prop, Object value) { target.set(prop, value); }

    public void commit() { }
}
