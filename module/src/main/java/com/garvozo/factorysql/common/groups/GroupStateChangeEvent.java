/*
 * Records a group's move from one GroupState to another under its resource id; toString renders
 * the id followed by the previous and new states in brackets, joined by an arrow.
 */
package com.garvozo.factorysql.common.groups;

import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.ignition.common.resourcecollection.ResourceId;

public class GroupStateChangeEvent extends GroupChangeEvent
{
    private final GroupState prevState;
    private final GroupState newState;

    public GroupStateChangeEvent(ResourceId resourceId, GroupState prevState, GroupState newState)
    {
        super(resourceId);

        this.newState = newState;
        this.prevState = prevState;
    }

    public GroupState getState()
    {
        return newState;
    }

    public GroupState getPreviousState()
    {
        return prevState;
    }

    @Override
    public String toString()
    {
        return String.format("%s [%s->%s]", getResourceId(), getPreviousState(), getState());
    }
}
