package com.garvozo.factorysql.common.rpc;

import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.rpc.RpcInterface;

import java.util.List;

/**
 * packageId ties this interface to the sqlbridge id in ClientPermissionsConstants. Every method
 * declares Exception, so callers must handle any failure the call reports.
 */
@RpcInterface(packageId = ClientPermissionsConstants.SQLBRIDGE_PERMISSION_ID)
public interface SqlBridgeRpc {

    /**
     * Toggles pause state of the groups with the specified IDs.
     *
     * @param resourceIds the resource ids of the groups
     */
    void toggleGroupsPaused(List<ResourceId> resourceIds) throws Exception;

    /**
     * Restarts the groups with the specified IDs.
     *
     * @param resourceIds the resource ids of the groups
     */
    void restartGroups(List<ResourceId> resourceIds) throws Exception;

    void setStatsMonitoredGroups(List<ResourceId> resourceIds) throws Exception;

    void startWatchingGroupStates() throws Exception;

    /**
     * Sets the group and extended info item ids for live value updates.
     * @param request the group and extended info ids to monitor
     */
    void setLiveValueMonitor(LiveValueRequest request) throws Exception;

    /**
     * Writes the specified value to the item with the given path in the group.
     * @param resourceId the id of the group
     * @param itemPath the path of the target item
     * @param value the value
     */
    void writeToItem(ResourceId resourceId, String itemPath, QualifiedValue value) throws Exception;

}
