package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.util.Map;

/**
 * An event which contains a map of value arrays indexed by an integer key for a group
 *
 */
@SuppressWarnings("serial")
public class GroupValueChangeEvent extends GroupChangeEvent
{
    /**
     * Holds the caller's map itself, so later changes to that map show through this event.
     */
    private Map<Integer, QualifiedValue[]> values;

    /**
     * Leaves both the values and the resource id null until they are set.
     */
    public GroupValueChangeEvent()
    {
    }

    public GroupValueChangeEvent(ResourceId id, Map<Integer, QualifiedValue[]> values)
    {
        super(id);
        this.values = values;
    }

    public Map<Integer, QualifiedValue[]> getValues()
    {
        return this.values;
    }

    public void setValues(Map<Integer, QualifiedValue[]> values)
    {
        this.values = values;
    }
}
