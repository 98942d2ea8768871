/*
 * Pairs a group's ConfigController with the descriptor of its group type. The type key is taken
 * from the descriptor, so the two cannot disagree.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;

public class WorkspaceDescriptor {
    GroupTypeDescriptor descriptor;
    ConfigController groupController;

    public WorkspaceDescriptor(ConfigController groupController, GroupTypeDescriptor descriptor) {
        this.descriptor = descriptor;
        this.groupController = groupController;
    }

    /**
     * Delegates to the descriptor's type id; a null descriptor fails here rather than at
     * construction.
     */
    public String getTypeKey() {
        return descriptor.getTypeId();
    }

    public GroupTypeDescriptor getDescriptor() {
        return descriptor;
    }

    public ConfigController getGroupController() {
        return groupController;
    }
}
