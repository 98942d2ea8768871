/*
 * Each RpcHandler method hands invoke its own name and its arguments, and invoke sends them in
 * that order through the GatewayConnectionManager singleton's current gateway interface. No state
 * is kept between calls, and the void methods discard whatever the gateway returns.
 */
package com.garvozo.factorysql.designer.rpc;

import com.garvozo.factorysql.common.RpcHandler;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.project.resource.ProjectResourceId;

import java.io.Serializable;

/**
 * Designer-side handler that forwards each call by method name to the
 * com.garvozo.sqlbridge module over the gateway connection. Gateway errors reach the
 * caller as exceptions.
 */
public class RpcProxy implements RpcHandler
{

    /**
     * The gateway is looked up on every call, so one installed later through setGateway is used
     * from then on.
     */
    protected Object invoke(String name, Serializable... params) throws Exception
    {

        return GatewayConnectionManager
                .getInstance()
                .getGatewayInterface()
                .moduleInvoke("com.garvozo.sqlbridge",
                        name, params);
    }

    @Override
    public void toggleGroupsPaused(ProjectResourceId[] groupResourceIds) throws Exception
    {
        // The cast to Serializable makes the array a single argument instead of the varargs array
        // itself, so the gateway receives the whole array as one parameter.
        invoke("toggleGroupsPaused", (Serializable) groupResourceIds);
    }

    @Override
    public void restartGroups(ProjectResourceId[] groupResourceIds) throws Exception
    {
        invoke("restartGroups", (Serializable) groupResourceIds);
    }

    @Override
    public void setStatsMonitoredGroups(ProjectResourceId[] groupResourceIds) throws Exception
    {
        // Null becomes an empty array, so the gateway always receives an array.
        if (groupResourceIds == null)
            groupResourceIds = new ProjectResourceId[] {};

        invoke("setStatsMonitoredGroups", (Serializable) groupResourceIds);
    }

    @Override
    public void startWatchingGroupStates() throws Exception
    {
        // Sent with no parameters; invoke gets an empty array.
        invoke("startWatchingGroupStates");
    }

    @Override
    public void setLiveValueMonitor(LiveValueRequest request) throws Exception
    {
        invoke("setLiveValueMonitor", request);
    }

    @Override
    public void writeToItem(ProjectResourceId groupId, String itemName, QualifiedValue value) throws Exception
    {
        // Parameters go in the order group id, item name, value.
        invoke("writeToItem", groupId, itemName, value);
    }
}
