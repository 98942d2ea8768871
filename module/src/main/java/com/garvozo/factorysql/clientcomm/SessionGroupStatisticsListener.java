/*
 * Forwards transaction group events from a project runner to one client session as session
 * notifications. `startup` stores the session, finds the module by its id, looks up the project
 * runner by name and registers this object with it; `shutdown` repeats that lookup to unregister.
 * State change and value change events are forwarded as they arrive, while metrics events are
 * passed on only for resource ids in the watch set. `startup` has to run before any notify method
 * or `getSessionId`, because those use the session that `startup` stores. The session, hook and
 * logger are transient, so Java serialization skips them; this is why the logger is created
 * lazily.
 */
package com.garvozo.factorysql.clientcomm;

import com.garvozo.factorysql.FactorySQLGatewayHook;
import com.garvozo.factorysql.ProjectRunner;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupValueChangeEvent;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.clientcomm.SessionLifecycleAttribute;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayModule;

import java.util.List;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SessionGroupStatisticsListener implements SessionLifecycleAttribute
{

    private static final String LOGGER_NAME = "sqlbridgeSession.GroupStatisticsListener";

    String projectName;
    /**
     * Watched group resource ids; only metrics events are filtered by this set.
     */
    Set<ResourceId> idSet;
    transient ClientReqSession session;
    transient FactorySQLGatewayHook gwHook;

    transient Logger log;

    public SessionGroupStatisticsListener(String projectName)
    {
        // With no id list the watch set starts empty, so no metrics events are forwarded until
        // `setMetricWatchIds` supplies ids.
        this(projectName, null);
    }

    public SessionGroupStatisticsListener(String projectName, List<ResourceId> groupIds)
    {
        this.projectName = projectName;
        // The set has to exist before `setMetricWatchIds`, because that method clears it first.
        this.idSet = new HashSet<>();
        setMetricWatchIds(groupIds);

    }

    protected synchronized Logger getLogger()
    {
        // Created on first use and kept, so a listener whose transient logger was dropped gets a
        // new one; the method is synchronized so concurrent first calls create it once.
        if(log == null)
            log = LogManager.getLogger(LOGGER_NAME);
        return log;
    }

    /**
     * Replaces the watched ids rather than adding to them; null or an empty list clears the set.
     */
    public void setMetricWatchIds(List<ResourceId> groupIds)
    {
        this.idSet.clear();
        if(groupIds != null && !groupIds.isEmpty())
            idSet.addAll(groupIds);
    }

    public String getSessionId()
    {
        // Depends on the session stored by `startup`.
        return this.session.getId();
    }

    public void startup(GatewayContext context, ClientReqSession session)
    {
        this.session = session;
        // If the module or its hook is absent, nothing is registered and `gwHook` stays null,
        // which turns `shutdown` into a no-op.
        GatewayModule fsql = context.getModuleManager().getModule("com.garvozo.sqlbridge");
        if(fsql != null && fsql.getHook() != null)
        {
            this.gwHook = (FactorySQLGatewayHook) fsql.getHook();
            // `getProject` returns an Optional; an unknown project name yields null and only a
            // warning is logged, so this listener gets no events.
            ProjectRunner runner = (ProjectRunner) this.gwHook.getProject(this.projectName).orElse(null);
            if(runner != null)
            {
                runner.registerGroupSessionListener(this);
            }
            else
            {
                getLogger().warn("Group statistics listener registered for non existant project.");
            }
        }
    }

    public void shutdown()
    {
        if(this.gwHook != null)
        {
            // The same name lookup as `startup`; if the project no longer exists, there is nothing
            // to unregister from.
            ProjectRunner runner = (ProjectRunner) this.gwHook.getProject(this.projectName).orElse(null);
            if(runner != null)
                runner.unregisterGroupSessionListener(this);
        }
    }

    public void notifyGroupStateChange(GroupStateChangeEvent ... evts)
    {
        this.session.addNotification("com.garvozo.sqlbridge", "groupstate", (Object[])evts);
    }

    public void notifyGroupMetricsChanged(GroupMetricsChangeEvent evt)
    {
        // With an empty watch set, no metrics event passes this check.
        if(this.idSet.contains(evt.getResourceId()))
            this.session.addNotification("com.garvozo.sqlbridge", "groupstatistics", evt);
    }

    public void notifyGroupValuesChanged(GroupValueChangeEvent evt)
    {
        // Value events are not filtered by the watch set.
        this.session.addNotification("com.garvozo.sqlbridge", "groupvalues", evt);
    }
}
