package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

/**
 * An interface for something which wants to hear about group state changes.
 */
public interface GroupStateChangeListener
{
    public static enum CatchAllType
    {
        None,
        AllSelectedGroups,
        AllGroups
    }

    /**
     * Because this key is null, a null resource id stands for the catch-all registration.
     */
    public static final ResourceId CatchAllResourceKey = null;

    public void groupStateChanged(GroupStateChangeEvent e);

    public void groupMetricsChanged(GroupMetricsChangeEvent e);

    /**
     * Listeners report None unless they override this.
     */
    public default CatchAllType getCatchAllType()
    {
        return CatchAllType.None;
    }
}
