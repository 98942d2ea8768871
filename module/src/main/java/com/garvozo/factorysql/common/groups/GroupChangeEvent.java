/*
 * Base event for a change to a transaction group, carrying the resource id of the group it
 * concerns; the shown subclasses add state, metrics or values on top.
 */
package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GroupChangeEvent implements Serializable
{
    protected ResourceId resId;

    public GroupChangeEvent(ResourceId id)
    {
        resId = id;
    }

    public GroupChangeEvent()
    {
    }

    public ResourceId getResourceId()
    {
        return resId;
    }

    /**
     * Needs a resource id, but the no-argument constructor leaves it null.
     */
    public String getGroupPath()
    {
        // Only the folder part of the resource path is returned, not the full path.
        return resId.getResourcePath().getFolderPath();
    }
}
