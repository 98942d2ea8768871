package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.project.resource.ProjectResourceId;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GroupChangeEvent implements Serializable
{
    protected ProjectResourceId resId;

    public GroupChangeEvent(ProjectResourceId id)
    {
        resId = id;
    }

    public GroupChangeEvent()
    {
    }

    public ProjectResourceId getResourceId()
    {
        return resId;
    }

    /**
     * Needs a resource id, but the no-argument constructor leaves it null.
     */
    public String getGroupPath()
    {
        return resId.getResourcePath().getFolderPath();
    }
}
