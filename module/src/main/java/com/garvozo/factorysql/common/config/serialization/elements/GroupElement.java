package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.GroupConfig;

/**
 * Processes the parsed tags for the contents of the group into a group config.
 *
 */
public class GroupElement extends ConfigElement<GroupConfig> {

    public GroupElement() {
        // Every group element starts with a new, empty group config that its children fill in.
        this.setConfigObject(new GroupConfig());
    }
}
