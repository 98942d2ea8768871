// Stand-in for the host platform's tag provider metadata: name, description and flags.
package com.garvozo.ignition.common.sqltags;

import com.garvozo.ignition.common.sqltags.model.TagProviderMeta;

public class TagProviderMetaImpl implements TagProviderMeta {
    private final String name;
    private final String description;
    private int flags;

    public TagProviderMetaImpl(String name, String description, Object typeId) {
        this.name = name;
        this.description = description;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }
}
