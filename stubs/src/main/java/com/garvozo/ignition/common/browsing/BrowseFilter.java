// Stand-in for the host platform's browse filter.
package com.garvozo.ignition.common.browsing;

public class BrowseFilter {
    public static final BrowseFilter NONE = new BrowseFilter();
    private String[] allowedTypes;

    public BrowseFilter setAllowedTypes(String[] types) {
        this.allowedTypes = types;
        return this;
    }

}
