/*
 * Holds a request for live values as a serializable pair: an optional group id, which may be null,
 * and an array of extended info ids, both replaceable through setters.
 */
package com.garvozo.factorysql.common.groups.livevalues;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.io.Serializable;

import javax.annotation.Nullable;

public class LiveValueRequest implements Serializable {
    private ResourceId groupId;
    private int[] extendedInfoIds;

    /**
     * Leaves both fields null.
     */
    protected LiveValueRequest() {
    }

    /**
     * The array is kept by reference, not copied, so later changes made by the caller show through
     * the getter.
     */
    public LiveValueRequest(@Nullable ResourceId groupId, int[] extendedIds) {
        this.groupId = groupId;
        this.extendedInfoIds = extendedIds;
    }

    @Nullable
    public ResourceId getGroupId() {
        return groupId;
    }

    public void setGroupId(@Nullable ResourceId groupId) {
        this.groupId = groupId;
    }

    public int[] getExtendedInfoIds() {
        return extendedInfoIds;
    }

    public void setExtendedInfoIds(int[] extendedInfoIds) {
        this.extendedInfoIds = extendedInfoIds;
    }
}
