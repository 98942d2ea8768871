package com.garvozo.factorysql;

import com.garvozo.factorysql.clientcomm.SessionGroupStatisticsListener;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.rpc.SqlBridgeRpc;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.GroupInfo;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.model.values.QualityCodeException;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.clientcomm.MutabilityMode;
import com.garvozo.ignition.gateway.rpc.RpcDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * Server-side contract for communicating with individual group resources.
 */
@RpcDelegate.RunsOnClient(clientPermissionId = "sqlbridge")
public class SqlBridgeGatewayRpc implements SqlBridgeRpc {
    /**
     * Session attribute key shared by the read in setStatsMonitoredGroups and the write in
     * createAndRegisterListener; both must use the same key.
     */
    private static final String METRIC_LISTENER_ATTR = "groupMetrics";

    private final FactorySQLGatewayHook hook;

    public SqlBridgeGatewayRpc(FactorySQLGatewayHook hook) {
        this.hook = hook;
    }

    // region State Transitions

    /**
     * Toggles the paused state of all groups provided in the list.
     * @param groupResourceIds The groups whose state will be toggled.
     * @throws Exception If the project does not exist, an exception will be thrown.
     */
    @Override
    @RpcDelegate.RequiredMutabilityMode(MutabilityMode.READ_WRITE)
    public void toggleGroupsPaused(List<ResourceId> groupResourceIds) throws Exception {
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        projectRunner.toggleGroupPaused(groupResourceIds);
    }

    /**
     * Proxy function to restart all groups provided in the list.
     * @param groupResourceIds Groups whose state will be restarted.
     * @throws Exception If the project does not exist, an exception will be thrown.
     */
    @Override
    @RpcDelegate.RequiredMutabilityMode(MutabilityMode.READ_WRITE)
    public void restartGroups(List<ResourceId> groupResourceIds) throws Exception {
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        projectRunner.restartGroups(groupResourceIds);
    }

    // endregion
    // region Group statistics and state watching

    /**
     * Defines the ids of the groups that are being watched.
     * Will register the listener if it does not already exist.
     *
     * @throws Exception If the project does not exist or the listener cannot be created.
     */
    @Override
    public void setStatsMonitoredGroups(List<ResourceId> groupResourceIds) throws Exception {
        // The listener is kept per client session, so two sessions on one project each get their
        // own watch list.
        ClientReqSession session = RpcDelegate.session();
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        LoggerEx log = projectRunner.getLogger();

        if (log.isDebugEnabled()) {
            log.debugf("setStatsMonitoredGroups:[%s] Session:[%s]",
                groupResourceIds.stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]")),
                session.getId());
        }

        SessionGroupStatisticsListener metricWatcher;

        // An attribute left from before a module restart may fail this cast; it is then treated as
        // missing and replaced with a fresh listener.
        try {
            metricWatcher = (SessionGroupStatisticsListener) session.getAttribute(METRIC_LISTENER_ATTR);
        } catch (ClassCastException cce) {
            log.warn("Invalid session listener. This may occur after a module restart, and should not be a significant problem.");
            metricWatcher = null;
        }

        // No listener for this session yet: creating one also pushes the current state of every
        // cached group to the project's session listeners.
        if (metricWatcher == null) {
            log.warn(
                "Tried to perform RPC operation on an unrecognized session. May indicate that the previous session was lost. " +
                    "Creating RPC listener for new session id."
            );

            metricWatcher = createAndRegisterListener();
        }

        // Replaces the watch list rather than adding to it, so groups left out stop reporting
        // metrics to this session.
        metricWatcher.setMetricWatchIds(groupResourceIds);

        refreshGroupMetrics(projectRunner, groupResourceIds, metricWatcher);
    }


    /**
     * Null ids are skipped. Cached groups refresh their own state listener. Ids with no cached
     * group are reported as moving from UNKNOWN to STOPPED, so the client still gets a state for
     * them.
     */
    protected void refreshGroupMetrics(
        ProjectRunner projectRunner, List<ResourceId> groupIds, SessionGroupStatisticsListener metricWatcher) {
        // A null listener means there is no session to notify, so nothing is refreshed.
        if (metricWatcher == null) {
            return;
        }

        final List<Group> groups = new ArrayList<>();
        List<GroupStateChangeEvent> newGroups = new ArrayList<>();

        for (ResourceId groupId : groupIds) {

            if (groupId != null) {
                GroupInfo gi = projectRunner.groupCache.get(groupId);

                if (gi != null) {
                    groups.add(gi.group());
                } else {
                    newGroups.add(new GroupStateChangeEvent(groupId, GroupState.UNKNOWN, GroupState.STOPPED));
                }
            }
        }

        for (Group g : groups) {
            g.refreshStateListener();
        }

        // Sends nothing when every id was cached or null.
        if (!newGroups.isEmpty()) {
            metricWatcher.notifyGroupStateChange(newGroups.toArray(new GroupStateChangeEvent[0]));
        }
    }

    /**
     * Creates and registers a new group state listener for the calling session,
     * which receives state updates for all currently registered groups.
     */
    @Override
    public void startWatchingGroupStates() throws Exception {
        String projectName = RpcDelegate.projectName();
        ProjectRunner projectRunner = getProjectRunner(projectName);

        projectRunner.getLogger().debugf("Starting group state listener for project %s", projectName);
        createAndRegisterListener();
    }

    /*
     * Creates and registers new instance of group statistic listener and returns the instance.
     * The listener is responsible for watching for group state changed events.
     */
    protected SessionGroupStatisticsListener createAndRegisterListener() throws Exception {
        ClientReqSession session = RpcDelegate.session();
        String projectName = RpcDelegate.projectName();
        ProjectRunner projectRunner = getProjectRunner(projectName);
        // Starts with an empty watch set, so metric events are dropped until setMetricWatchIds is
        // called.
        SessionGroupStatisticsListener metricWatcher =  new SessionGroupStatisticsListener(projectName);

        // Stored before the state refresh so that later calls from this session find it.
        session.setAttribute(METRIC_LISTENER_ATTR, metricWatcher);
        // Receives null, not an empty array, when the group cache is empty.
        projectRunner.fireSessionGroupStateChange(refreshGroupStates(projectRunner));

        return metricWatcher;
    }

    /**
     * Builds a state event for every cached group, reporting its current state.
     * Returns null if no groups are cached.
     */
    public GroupStateChangeEvent[] refreshGroupStates(ProjectRunner projectRunner) {
        // Stays null when no groups are cached; callers must handle null.
        GroupStateChangeEvent[] ret = null;
        Map<ResourceId, GroupInfo> groupCache = projectRunner.groupCache;

        // The array is sized from values().size() before iterating. Holding the map's lock keeps
        // the size and the iteration consistent only if writers lock the same map.
        synchronized (groupCache) {
            Collection<GroupInfo> elems = groupCache.values();

            if (elems != null && !elems.isEmpty()) {
                int i = 0;

                ret = new GroupStateChangeEvent[elems.size()];
                for (GroupInfo gi : elems) {
                    // A snapshot rather than a transition, so the old and new state are both the
                    // current state.
                    ret[i++] = new GroupStateChangeEvent(gi.group().getId(), gi.group().getState(), gi.group().getState());
                }
            }
        }
        LoggerEx log = projectRunner.getLogger();

        if (log.isDebugEnabled()) {
            log.debugf("Group state refresh resulted in %d change events.", (ret == null ? 0 : ret.length));
        }

        if (log.isTraceEnabled() && ret != null) {
            for (GroupStateChangeEvent e : ret) {
                log.trace(e.toString());
            }
        }

        return ret;
    }
    // endregion
    // region Live value watching

    /**
     * Sets the request for what items the caller session should monitor.
     * @param request Request for which item values to enlist for updates.
     * @throws Exception If the request fails, an exception will be thrown from the server.
     */
    @Override
    public void setLiveValueMonitor(@Nullable LiveValueRequest request) throws Exception {
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        ProjectRunner.LiveValueManager liveValueManager = projectRunner.liveValueManager;
        ClientReqSession session = RpcDelegate.session();

        // A null request ends live value monitoring for this session.
        if (request == null) {
            liveValueManager.unregister(session.getId());
        } else {
            liveValueManager.register(session.getId(), request.getGroupId(), request.getExtendedInfoIds());
        }
    }
    // endregion

    // region Writes
    @Override
    public void writeToItem(ResourceId groupId, String itemName, QualifiedValue value) throws Exception {
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        GroupInfo gi = projectRunner.groupCache.get(groupId);

        // An unknown group id fails here, before any item path is parsed.
        if (gi == null || gi.group() == null) {
            throw new IllegalArgumentException("Group cannot be found.");
        } else {
            // The item name is resolved against the group root source, so it names an item inside
            // the group, not a full tag path.
            TagPath tp = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(), itemName);
            // Only the raw value is written; the quality and timestamp carried by the
            // QualifiedValue are ignored.
            QualityCode qc = gi.group().writeItemValue(tp, value.getValue());

            // Any non-good write result reaches the caller as a QualityCodeException.
            if (qc.isGood()) {
                return;
            }

            throw new QualityCodeException(qc);
        }
    }
    // endregion

    // region Private functions
    /*
     * Helper function for fetching a project runner. Will throw exceptions with a useful error message.
     */
    private ProjectRunner getProjectRunner(String projectName) throws Exception {
        // Assumes the hook's project is a ProjectRunner. A missing project becomes an exception
        // that names it.
        return (ProjectRunner) hook.getProject(projectName)
            .orElseThrow(() -> new Exception("Project '%s' could not be found.".formatted(projectName)));
    }
    // endregion
}
