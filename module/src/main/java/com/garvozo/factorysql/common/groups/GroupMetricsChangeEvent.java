/*
 * Carries a group's resource id with a GroupExecutionMetrics instance, held by reference, to
 * listeners of metric changes.
 */
package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

public class GroupMetricsChangeEvent extends GroupChangeEvent
{
    private GroupExecutionMetrics metrics;

    public GroupMetricsChangeEvent(ResourceId id, GroupExecutionMetrics metrics)
    {
        super(id);
        this.metrics = metrics;
    }

    public GroupExecutionMetrics getMetrics()
    {
        return metrics;
    }
}
