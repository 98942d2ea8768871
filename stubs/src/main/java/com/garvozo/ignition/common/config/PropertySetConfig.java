// Stand-in for the host platform's staged property-set editing target.
package com.garvozo.ignition.common.config;

public class PropertySetConfig implements PropertySetEdit {
    private final PropertySet source;
    private final PropertySet staged;

    public PropertySetConfig(PropertySet source) {
        this.source = source;
        this.staged = source.getCopy();
    }

    public PropertySet getStaged() {
        return staged;
    }

    /** Copies the staged values back into the source. */
    public void mergeDiffToSource() {
        source.merge(staged);
    }
}
