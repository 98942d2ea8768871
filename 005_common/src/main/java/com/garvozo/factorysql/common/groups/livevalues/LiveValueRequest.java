/*
 * A Serializable bean that asks for live values: it holds a group's resource id and an array of
 * extended-info ids, each with a getter and setter.
 */
package com.garvozo.factorysql.common.groups.livevalues;

import com.garvozo.ignition.common.project.resource.ProjectResourceId;

import java.io.Serializable;

public class LiveValueRequest implements Serializable {
    private ProjectResourceId groupId;
    private int[] extendedInfoIds;

    protected LiveValueRequest() {
    }

    /**
     * The array is stored as passed, so later changes the caller makes to it show through
     * getExtendedInfoIds.
     */
    public LiveValueRequest( ProjectResourceId groupId, int[] extendedIds ) {
        this.groupId = groupId;
        this.extendedInfoIds = extendedIds;
    }

    public ProjectResourceId getGroupId() {
        return groupId;
    }

    public void setGroupId( ProjectResourceId groupId ) {
        this.groupId = groupId;
    }

    public int[] getExtendedInfoIds() {
        return extendedInfoIds;
    }

    public void setExtendedInfoIds( int[] extendedInfoIds ) {
        this.extendedInfoIds = extendedInfoIds;
    }
}
