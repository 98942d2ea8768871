/*
 * Serves client RPC calls for a project's groups on the gateway. Each call finds its project's
 * ProjectRunner through the hook, then pauses, restarts, watches or writes to groups. Per-session
 * state lives in a SessionGroupStatisticsListener kept as a session attribute.
 * setStatsMonitoredGroups reuses that listener or creates one through createAndRegisterListener,
 * which also has the runner fire a state snapshot built by refreshGroupStates. Both refresh paths
 * read the runner's groupCache. Live-value monitoring is registered or cleared under the session
 * id.
 */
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

import javax.annotation.Nullable;

/**
 * Gateway-side RPC handler for SQL Bridge client requests.
 */
@RpcDelegate.RunsOnClient(clientPermissionId = "sqlbridge")
public class SqlBridgeGatewayRpc
     implements SqlBridgeRpc {

    /**
     * Session attribute key written by createAndRegisterListener and read by
     * setStatsMonitoredGroups; the two must agree, or every stats call would find no listener and
     * build a new one.
     */
    private static final String METRIC_LISTENER_ATTR = "groupMetrics";
    private final FactorySQLGatewayHook hook;

    public SqlBridgeGatewayRpc(FactorySQLGatewayHook hook) {
        this.hook = hook;
    }


    /**
     * The project comes from the RPC call context, not a parameter; getProjectRunner throws before
     * any group is touched if that project is not loaded.
     */
    @RpcDelegate.RequiredMutabilityMode(MutabilityMode.READ_WRITE)
    @Override public void toggleGroupsPaused(List<ResourceId> groupResourceIds) throws Exception {
        final ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        projectRunner.toggleGroupPaused(groupResourceIds);
    }

    @RpcDelegate.RequiredMutabilityMode(MutabilityMode.READ_WRITE)
    @Override
    public void restartGroups(List<ResourceId> groupResourceIds) throws Exception {
        final ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        projectRunner.restartGroups(groupResourceIds);
    }

    @Override
    public void setStatsMonitoredGroups(List<ResourceId> groupResourceIds) throws Exception {
        final ClientReqSession session = RpcDelegate.session();
        final ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        final LoggerEx log = projectRunner.getLogger();
        if (log.isDebugEnabled()) {
            log.debugf("setStatsMonitoredGroups:[%s] Session:[%s]",
                groupResourceIds.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(", ", "[", "]")),
                session.getId());
        }

        // Ends up null when the session has no listener or holds one of an incompatible class;
        // both cases fall through to creating a fresh one.
        SessionGroupStatisticsListener metricWatcher;
        try {
            // The stored attribute may be of a stale class after a module restart.
            metricWatcher = (SessionGroupStatisticsListener) session.getAttribute(METRIC_LISTENER_ATTR);
        } catch (ClassCastException cce) {
            log.warn("Invalid session listener. This may occur after a module restart, and should not be a significant problem.");
            metricWatcher = null;
        }
        if (metricWatcher == null) {
            log.warn("Tried to perform RPC operation on an unrecognized session. May indicate that the previous session was lost. Creating RPC listener for new session id.");
            // Creating the listener also stores it in the session, so the next call from this
            // session finds it instead of landing here again.
            metricWatcher = createAndRegisterListener();
        }

        // The ids are stored on the listener first; refreshGroupMetrics then pushes the current
        // state for those same ids.
        metricWatcher.setMetricWatchIds(groupResourceIds);
        refreshGroupMetrics(projectRunner, groupResourceIds, metricWatcher);
    }


    /**
     * Null ids are skipped. Cached groups get refreshStateListener, and ids missing from the cache
     * get a synthetic UNKNOWN-to-STOPPED event. Example: ids [A, B] with only A cached means A
     * refreshes its listener and the watcher gets one event for B.
     */
    protected void refreshGroupMetrics(ProjectRunner projectRunner, List<ResourceId> groupIds, SessionGroupStatisticsListener metricWatcher) {
        if (metricWatcher == null) return;

        final List<Group> groups = new ArrayList<>();
        final List<GroupStateChangeEvent> newGroups = new ArrayList<>();
        for (ResourceId groupId : groupIds) {
            if (groupId != null) {
                final GroupInfo gi = projectRunner.groupCache.get(groupId);
                if (gi != null) {
                    groups.add(gi.group());
                } else {
                    // we could be setting up for a group that just doesn't exist...
                    // but treat is as though it's stopped
                    newGroups.add(new GroupStateChangeEvent(groupId, GroupState.UNKNOWN, GroupState.STOPPED));
                }
            }
        }

        for (Group g: groups) {
            g.refreshStateListener();
        }

        // Only calls notifyGroupStateChange when at least one uncached id was seen.
        if (! newGroups.isEmpty()) {
            metricWatcher.notifyGroupStateChange(newGroups.toArray(new GroupStateChangeEvent[0]));
        }

    }

    @Override public void startWatchingGroupStates() throws Exception {
        final String projectName = RpcDelegate.projectName();
        final ProjectRunner projectRunner = getProjectRunner(projectName);
        projectRunner.getLogger().debugf("Starting group state listener for project %s", projectName);
        createAndRegisterListener();
    }


    /**
     * Any listener already stored under the same key is replaced. The runner then fires a full
     * snapshot of cached group states. That snapshot is null when the cache is empty and is passed
     * through unchanged.
     */
    protected SessionGroupStatisticsListener createAndRegisterListener() throws Exception {
        final ClientReqSession session = RpcDelegate.session();
        final String projectName = RpcDelegate.projectName();
        final ProjectRunner projectRunner = getProjectRunner(projectName);

        SessionGroupStatisticsListener metricWatcher;
        metricWatcher = new SessionGroupStatisticsListener(projectName);
        session.setAttribute(METRIC_LISTENER_ATTR, metricWatcher);    // store for future... reference
        projectRunner.fireSessionGroupStateChange(refreshGroupStates(projectRunner));
        return metricWatcher;
    }


    /**
     * Builds one event per cached group with old and new state both set to the current state, so
     * it reports state rather than a transition. Example: three cached groups give a three-element
     * array. It returns null, not an empty array, when there are no groups.
     */
    public GroupStateChangeEvent[] refreshGroupStates(ProjectRunner projectRunner) {
        GroupStateChangeEvent[] ret = null;
        Map<ResourceId, GroupInfo> groupCache = projectRunner.groupCache;
        // Holding the map's lock keeps the size used to allocate the array and the iteration over
        // values consistent. This only helps if other writers lock the same map.
        synchronized (groupCache) {
            final Collection<GroupInfo> elems = groupCache.values();
            if (elems != null && !elems.isEmpty()) {
                int i = 0;
                ret = new GroupStateChangeEvent[elems.size()];
                for (GroupInfo gi : elems) {
                    ret[i++] = new GroupStateChangeEvent(gi.group().getId(), gi.group().getState(), gi.group().getState());
                }
            }
        }
        LoggerEx log = projectRunner.getLogger();
        if (log.isDebugEnabled()) {
            // A null result is logged as zero events.
            log.debugf("Group state refresh resulted in %d change events.", ret == null ? 0 : ret.length);
        }
        if (log.isTraceEnabled() && ret != null) {
            for (GroupStateChangeEvent e : ret) {
                log.trace(e.toString());
            }
        }
        return ret;

    }


    /**
     * A null request clears this session's live-value registration. Otherwise the group and
     * extended-info ids are registered under the session id.
     */
    @Override
    public void setLiveValueMonitor(@Nullable LiveValueRequest request) throws Exception {
        final ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        final ProjectRunner.LiveValueManager liveValueManager = projectRunner.liveValueManager;

        final ClientReqSession session = RpcDelegate.session();
        if (request == null) {
            liveValueManager.unregister(session.getId());
        } else {
            liveValueManager.register(session.getId(), request.getGroupId(), request.getExtendedInfoIds());
        }
    }




    @RpcDelegate.RequiredMutabilityMode(MutabilityMode.READ_WRITE)
    @Override
    public void writeToItem(ResourceId groupId, String itemName, QualifiedValue value) throws Exception {
        ProjectRunner projectRunner = getProjectRunner(RpcDelegate.projectName());
        GroupInfo gi = projectRunner.groupCache.get(groupId);
        // A missing group is reported as a bad argument before the item name is parsed.
        if (gi == null || gi.group() == null) throw new IllegalArgumentException("Group cannot be found.");

        // The item name is parsed as a tag path under the group root's source, so it is resolved
        // relative to the group.
        TagPath tp = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(), itemName);
        QualityCode qc = gi.group().writeItemValue(tp, value.getValue());
        // Any quality that is not good becomes a thrown QualityCodeException, so the client sees a
        // failed write as an error rather than a silent return.
        if (! qc.isGood()) {
            throw new QualityCodeException(qc);
        }
    }


    /**
     * Casts whatever the hook returns for this name to ProjectRunner. An absent project becomes a
     * checked Exception that names the project.
     */
    private ProjectRunner getProjectRunner(String projectName) throws Exception {
        return (ProjectRunner) hook.getProject(projectName).orElseThrow(() ->
                new Exception("Project '%s' could not be found.".formatted(projectName)));
    }

}
