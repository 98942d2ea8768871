/*
 * Runs the logging groups of one gateway project. Each project resource is deserialized from XML
 * into a GroupConfig and built into a Group by the type registry. The group is cached by resource
 * id and then started or stopped according to its license, the tag limit and the project's run
 * state. The synchronized groupCache map is shared by the lifecycle callbacks, the per-session
 * RpcHandlerImpl and the once-a-second LiveValueManager task, and it is also the lock that guards
 * the enabled flags. Group state and metric changes come back through the listener callbacks and
 * go out to the session listeners and to the listener given to setStatusMetricListener, which
 * removeGroup and groupMetricsChanged expect to be set.
 */
package com.garvozo.factorysql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garvozo.factorysql.clientcomm.SessionGroupStatisticsListener;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.RpcHandler;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.RuntimeGroupProperties;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.groups.GroupValueChangeEvent;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.configuration.GroupTypeRegistry;
import com.garvozo.factorysql.groups.ErrorGroup;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.maintenance.GroupMaintenanceManager;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.factorysql.model.ProjectStatus;
import com.garvozo.factorysql.web.StatusMetricListener;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.model.values.QualityCodeException;
import com.garvozo.ignition.common.project.ProjectManifest;
import com.garvozo.ignition.common.project.ProjectNotFoundException;
import com.garvozo.ignition.common.project.RuntimeProject;
import com.garvozo.ignition.common.project.resource.ProjectResource;
import com.garvozo.ignition.common.project.resource.ProjectResourceId;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.common.util.ProjectUtil;
import com.garvozo.ignition.common.util.annotations.GuardedBy;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.project.ProjectLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

public class ProjectRunner extends ProjectLifecycle implements GroupStateChangeListener {

    /**
     * Gateway context; it supplies the XML deserializer, the project properties and the gateway
     * execution manager used for enable toggles and live-value polling.
     */
    private final GatewayContext context;
    private final FactorySQLGatewayHook gwHook;
    private final LoggerEx log;

    /**
     * Keyed by group resource id, at most one GroupInfo per id. Single get/put calls are atomic
     * through synchronizedMap, but iteration and any compound step must hold the map's own
     * monitor, which the enabled flag also relies on.
     */
    @GuardedBy("groupCache")
    final Map<ProjectResourceId, GroupInfo> groupCache; // map of grp ids -> GroupInfo's
    /**
     * Keyed by session id and guarded by synchronizing on the map itself; registering a second
     * listener with the same session id replaces the first.
     */
    private final Map<String, SessionGroupStatisticsListener> sessionListeners =
            new HashMap<String, SessionGroupStatisticsListener>(); // map of sessions listening to this project

    /**
     * Polls the groups that sessions have selected for live values; it is started in onStartup and
     * stopped in onShutdown.
     */
    LiveValueManager liveValueManager = new LiveValueManager();

    GroupMaintenanceManager maintMgr;

    /**
     * Mirrors whether the project is runnable per its manifest; written only by setEnabled while
     * holding groupCache.
     */
    @GuardedBy("groupCache")
    private boolean enabled = true;
    /**
     * Last computed "groups should run" state; updateInternalEnabled starts or stops groups only
     * when this flips.
     */
    private boolean internalEnabled = true;

    /**
     * Null until a license is supplied; isGroupLicensed treats null as licensed for every type,
     * while getLicense swaps null for a default license.
     */
    private SqlBridgeLicense license;

    private final ExecutionManager execMgr;
    private StatusMetricListener statusMetricListener;
    private XMLDeserializer deserializer;
    private RuntimeProject project;

    /**
     * Constructor.
     *
     * @param gwHook       a handle to the master GatewayHook/SqlBridgeGatewayHook
     * @param context      a handle to the current GatewayContext
     * @param project      the project to be handled by this instance
     */
    public ProjectRunner(FactorySQLGatewayHook gwHook, GatewayContext context, RuntimeProject project)  {
        // Hands the project to the lifecycle base class, which drives the onStartup, onShutdown
        // and onResources callbacks below.
        super(project);

        this.context = context;
        // Created once and reused for every group resource deserialized by loadGroupResource.
        this.deserializer = context.createDeserializer();
        this.project = project;
        // Group execution runs on the hook's execution manager, which is separate from the gateway
        // context's execution manager used by updateInternalEnabled and LiveValueManager.
        execMgr = gwHook.getGroupExecutionManager();
        this.gwHook = gwHook;
        groupCache = Collections.synchronizedMap(new HashMap<ProjectResourceId, GroupInfo>());
        maintMgr = new GroupMaintenanceManager(context);
        // Each log line carries the project name as MDC context so messages from several project
        // runners can be told apart.
        log = LoggerEx.newBuilder()
                .mdcContext("project-name", project.getName())
                .build("sqlbridge.ProjectRunner");
        // Seeds the flag from the current run state, so the first updateInternalEnabled call only
        // acts on a real change.
        internalEnabled = (getProjectRunState() == GroupStopReason.Normal);
    }

    public FactorySQLGatewayHook getOwner() {
        return gwHook;
    }

    /**
     * A null license counts as licensed. With a license set, the check is delegated, so an
     * unlicensed type such as one read from an ErrorGroup is stopped with Not_Licensed.
     */
    protected boolean isGroupLicensed(String typeKey) {
        return (license == null || license.isGroupLicensed(typeKey));
    }

    /**
     * Groups may run only when all four hold: the enabled flag, the project's enabled and runnable
     * flags, and the prevent_group_exec system property not equal to "true" ignoring case. For
     * example, setting the property to TRUE blocks execution even for an enabled project.
     */
    protected boolean isProjectEnabled() {
        return (enabled &&
                project.isEnabled() &&
                project.isRunnable() &&
                !TypeUtilities.equalsIgnoreCase("true", System.getProperty("ignition.sqlbridge.prevent_group_exec")));
    }

    /**
     * Read under groupCache so the enabled flag is seen consistently with setEnabled; callers only
     * start groups when the result is Normal and otherwise pass the returned reason to
     * stopExecution.
     */
    protected GroupStopReason getProjectRunState() {
        synchronized(groupCache) {
            if (!isProjectEnabled())
                return GroupStopReason.Project_Not_Enabled;
            else if (!enabled)
                return GroupStopReason.Demo;
            else
                return GroupStopReason.Normal;
        }
    }

    /**
     * Acts only when the license actually changes. Then it reruns startGroupExecution so that
     * every cached group is started or stopped again under the new license.
     */
    public void updateLicense(SqlBridgeLicense license) {
        if (!TypeUtilities.equals(this.license, license)) {
            this.license = license;
            startGroupExecution();
        }
    }

    /**
     * Lazily installs a default license built from null. From then on the license field is
     * non-null, so isGroupLicensed defers to this default instead of allowing everything.
     */
    protected SqlBridgeLicense getLicense() {
        if (license == null) {
            // create a default for demo mode/no license
            license = new SqlBridgeLicense(null);
        } ;
        return license;
    }

    @Override
    protected void onStartup(List<ProjectResource> resources) {
        // Passes initialLoad true so each group built here gets IS_FIRST_LOAD set, unlike groups
        // loaded by the create and modify callbacks.
        resources.forEach(pr -> loadGroupResource(pr, true));
        // Live-value polling is registered only after every startup resource has been loaded into
        // the cache.
        liveValueManager.startup();
        log.info("Project started.");
    }

    @Override
    protected void onShutdown(List<ProjectResourceId> resourceIds) {
        // Stops live-value polling and maintenance before stopping the groups, so nothing polls
        // groups while they shut down; groups are stopped with reason Normal.
        liveValueManager.shutdown();
        maintMgr.shutdown();
        stopGroupExecution(GroupStopReason.Normal);
        log.info("Project shutdown.");
    }

    @Override
    protected void onManifestChanged(ProjectManifest manifest) {
        // The manifest's runnable flag drives setEnabled, which may start or stop every group.
        setEnabled(ProjectUtil.isRunnable(manifest));
    }

    @Override
    protected void onResourcesCreated(List<ProjectResource> resources) {
        log.debugf("%d group resources created...", resources.size());
        // New resources load with initialLoad false; loadGroupResource first removes any cached
        // group with the same id.
        resources.forEach(pr -> loadGroupResource(pr, false));
    }

    @Override
    protected void onResourcesModified(List<ProjectResource> resources) {
        log.debugf("%d group resources modified...", resources.size());
        // A modified resource is reloaded the same way, so the old group is stopped and replaced
        // by a freshly built one.
        resources.forEach(pr -> loadGroupResource(pr, false));
    }

    @Override
    protected void onResourcesDeleted(List<ProjectResourceId> resourceIds) {
        // Each deleted id is stopped and dropped from the cache; an id that is not cached is
        // ignored by removeGroup.
        resourceIds.forEach(this::removeGroup);
    }

    public GroupMaintenanceManager getMaintenanceManager() {
        return maintMgr;
    }
    public ExecutionManager getExecutionManager() {
        return execMgr;
    }

    public String getProjectName() {
        return project.getName();
    }

    public GatewayContext getGatewayContext() {
        return context;
    }

    /**
     * Looks up the project's properties by name on every call; it returns an empty string instead
     * of throwing when the project is not found.
     */
    public String getDefaultDatasource() {
        try {
            return context.getProjectManager().getProjectProps(project.getName()).getDefaultDatasourceName();
        }
        catch (ProjectNotFoundException e) {
            return "";
        }
    }

    /**
     * Same lookup as getDefaultDatasource but for the default tag provider name, again with an
     * empty string when the project is not found.
     */
    public String getDefaultTagProvider() {
        try {
            return context.getProjectManager().getProjectProps(project.getName()).getDefaultSQLTagsProviderName();
        }
        catch (ProjectNotFoundException e) {
            return "";
        }
    }

    /**
     * A repeated value is a no-op; otherwise the flag changes and the run state is recomputed
     * under the same lock.
     */
    public void setEnabled(boolean enabled) {
        synchronized (groupCache) {
            if (this.enabled == enabled)
                return;

            this.enabled = enabled;
            updateInternalEnabled();
        }
    }

    /**
     * Recomputes whether groups should run and acts only on a transition. For example, if enabled
     * goes from true to false, state becomes Project_Not_Enabled, newVal is false and curVal is
     * true, so internalEnabled flips and every group is stopped with Project_Not_Enabled.
     */
    protected void updateInternalEnabled() {

        synchronized (groupCache) {

            // Captured once, so the stop task below uses the reason that caused the transition
            // even if the state changes again before it runs.
            GroupStopReason state = getProjectRunState();

            boolean curVal = internalEnabled;
            boolean newVal = (state == GroupStopReason.Normal);

            if (curVal == newVal)
                return;
            else
                internalEnabled = newVal;

            log.info("Setting SQL Bridge project enabled state to '" +
                        (internalEnabled ? "ENABLED" : "DISABLED") + "'");

            // Start and stop work is handed to the gateway execution manager through executeOnce
            // instead of running inside this synchronized block.
            if (internalEnabled)
                context.getExecutionManager().executeOnce(() -> startGroupExecution());
            else
                context.getExecutionManager().executeOnce(() -> stopGroupExecution(state));
        }
    }

    /**
     * Parses a logging group from an XML file in this project in order to load it into memory as a
     * logging group object.
     *
     * @param resource group resource to load
     */
    protected void loadGroupResource(ProjectResource resource, boolean initialLoad) {
        // The group and its type key stay local until the cache update below. The type key is set
        // only when a config was deserialized, so it is null for error groups.
        Group newGroup = null;
        String newGroupType = null;
        try {
            // Deserializes the resource's raw data with the shared deserializer; the cast means an
            // XML root of any other type ends up in the catch block below.
            GroupConfig config = (GroupConfig) XMLDeserializer.deserialize(deserializer, resource.getData(),
                    log.getLoggerSLF4J());
            if(config == null){
                log.error("Group deserialization did not return an object.");
                // A null result still produces a cache entry, an ErrorGroup, so the resource
                // appears with an error instead of vanishing.
                newGroup = new ErrorGroup(resource, "Deserialization did not return an object.");
            } else {
                // The group path comes from the resource's folder path and is set before the
                // registry builds the instance, which can read it from the config.
                config.setPath(resource.getResourcePath().getFolderPath());
                newGroup = GroupTypeRegistry.getInstance().createInstance(resource.getResourceId(), config);
                newGroupType = config.getTypeKey();
            }
        } catch (Exception ex) {
            // Any exception, including a failed cast, yields an ErrorGroup carrying the exception,
            // with no type key.
            log.error("Error deserializing group.", ex);
            newGroup = new ErrorGroup(resource, ex);
        }

        try {
            // if it exists, remove from cache first
            removeGroup(resource.getResourceId());

            if (newGroup != null) {
                // Inserts the entry and wires the runner, the state listener and the first-load
                // flag while holding groupCache, so other threads taking the lock see these steps
                // done together.
                synchronized(groupCache) {
                    GroupInfo newInfo = new GroupInfo(newGroup, resource.getResourceId(), newGroupType);
                    groupCache.put(resource.getResourceId(), newInfo);

                    // listen for group state changes
                    newGroup.setRunner(this);
                    newGroup.setGroupStateListener(this);
                    // IS_FIRST_LOAD is true only for loads coming from onStartup.
                    newGroup.getSettings().set(RuntimeGroupProperties.IS_FIRST_LOAD, initialLoad);
                }

                // start the logging thread if needed.

                // if not licensed for this group type, the group is kept stopped,
                // but it stays in the cache
                if (getLicense().isGroupLicensed(newGroupType)) {
                    // Groups whose settings have execution disabled are neither started nor
                    // stopped here and are left as built. Note that the license check above uses
                    // getLicense, which may create the default license.
                    if (CommonGroupProperties.EXECUTION_ENABLED.getValueFrom(newGroup.getSettings())) {
                        // Started only under a Normal run state; otherwise the group is stopped
                        // with the current reason, for example Project_Not_Enabled.
                        GroupStopReason state = getProjectRunState();
                        if (state == GroupStopReason.Normal) {
                            newGroup.startExecution();    // start group execution
                        } else {
                            newGroup.stopExecution(state);                   // make sure group is stopped
                        }
                    }
                } else {
                    // Unlicensed types stay in the cache, so they still show in status and RPC
                    // results, but they are kept stopped.
                    newGroup.stopExecution(GroupStopReason.Not_Licensed);
                }
                log.debug(String.format("Loaded group '%s/%s' for resource id '%s'",
                        newGroup.getFullPath(), newGroup.getName(), resource.getResourceId()));
            }

        } catch (Exception e) {
            // A failure here is logged only; the group may already be in the cache at this point.
            log.error("Error loading group resource.", e);
        }
    }

    /**
     * Removes and deallocates a logging group previously loaded from memory.
     *
     * @param id the resourc id of the group to remove
     */
    protected void removeGroup(ProjectResourceId id) {

        // Removal and detaching happen under the lock, while stopping happens after it is released
        // so the group's stop work does not hold groupCache.
        GroupInfo oldInfo = null;
        synchronized(groupCache) {
            oldInfo = groupCache.remove(id);

            // The status metric entry is removed by full path, and the state listener is cleared
            // before stopping, so the stop does not emit state events to sessions.
            if (oldInfo != null) {
                // remove from status metrics cache
                statusMetricListener.remove(getProjectName(), oldInfo.getGroup().getFullPath());
                // stop notifications
                oldInfo.getGroup().setGroupStateListener(null);
            }
        }

        if (oldInfo != null) {
            oldInfo.getGroup().stopExecution(GroupStopReason.Normal);
            // Clears the group's back-reference to this runner after it has stopped.
            oldInfo.getGroup().setRunner(null);
        }
    }


    /**
     * Starts execution of all groups in thie project.
     */
    protected void startGroupExecution() {

        // Copies the values under the lock so start and stop calls run without holding groupCache
        // and concurrent loads are not blocked.
        List<GroupInfo> toStart = new ArrayList<GroupInfo>();
        synchronized(groupCache) {
            toStart.addAll(groupCache.values());
        }

        // The run state is read once and applied to every group in this pass.
        GroupStopReason state = getProjectRunState();

        for(GroupInfo gi: toStart) {
            // The license is checked before the run state, so an unlicensed group is stopped with
            // Not_Licensed whatever the project state.
            if (isGroupLicensed(gi.getTypeKey())) {
                if (state == GroupStopReason.Normal) {

                    // Checked per group. Once the tag license tracker reports over-limit, each
                    // remaining licensed group is stopped with Tags_Limit_Exceeded instead of
                    // started.
                    if (getOwner().getTagLicenseTracker().isOver()) {
                        gi.getGroup().stopExecution(GroupStopReason.Tags_Limit_Exceeded);
                        continue;
                    }

                    gi.getGroup().startExecution();
                } else {
                    gi.getGroup().stopExecution(state);
                }
            } else {
                gi.getGroup().stopExecution(GroupStopReason.Not_Licensed);
            }
        }
    }


    /**
    * Stops execution of all groups in this project.
    */
    protected void stopGroupExecution(GroupStopReason reason) {

        log.trace(String.format("Stopping all logging groups due to '%s'", reason.toString()));

        // Same snapshot pattern as startGroupExecution, so stopping runs outside the groupCache
        // lock.
        List<GroupInfo> toStop = new ArrayList<GroupInfo>();
        synchronized(groupCache) {
            toStop.addAll(groupCache.values());
        }

        for(GroupInfo g: toStop) {
            // The caller's reason applies to licensed groups; unlicensed ones are always stopped
            // with Not_Licensed so their status keeps showing the license cause.
            GroupStopReason r = reason;
            if (!isGroupLicensed(g.getTypeKey()))
                r = GroupStopReason.Not_Licensed;
            g.getGroup().stopExecution(r);
        }
    }

    /***************************************************************************
     * C o m m u n i c a t i o n   w i t h   S e s s i o n   L i s t e n e r s
     **************************************************************************/

    //
    // Listening for changes in group state
    //
    @Override
    public void groupStateChanged(GroupStateChangeEvent event) {

        // Each group state change is relayed unchanged to every registered session listener.
        fireSessionGroupStateChange(event);
    }

    /**
     * Varargs allow many events in one call, such as a full state refresh. Holding
     * sessionListeners keeps registrations from changing the map during iteration.
     */
    protected void fireSessionGroupStateChange(GroupStateChangeEvent... events) {

        synchronized(sessionListeners) {
            for(SessionGroupStatisticsListener l: sessionListeners.values()) {
                l.notifyGroupStateChange(events);
            }
        }
    }

    //
    // Listening for changes in group metrics (execution counts and such)
    //
    @Override
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {

        // Metrics go to every session listener and then to the status metric listener, tagged with
        // this project's name.
        synchronized(sessionListeners) {
            for(SessionGroupStatisticsListener l: sessionListeners.values()) {
                l.notifyGroupMetricsChanged(event);
            }
        }
        statusMetricListener.notifyGroupMetricsChanged(getProjectName(), event);
    }

    /**
     * With no listener for the session, its live-value registration is dropped, so later polls
     * stop producing events for it.
     */
    protected void notifySessionValuesChanged(String session, GroupValueChangeEvent event) {

        synchronized(sessionListeners) {
            SessionGroupStatisticsListener l = sessionListeners.get(session);
            if (l != null) {
                l.notifyGroupValuesChanged(event);
            } else {
                liveValueManager.unregister(session);
            }
        }
    }


    /**
     * Toggles the paused state of each group for the provided resource id
     * @param ids the resource id of the group to toggle
     */
    public void toggleGroupPaused(final ProjectResourceId[] ids) {

        // A null or empty array is a no-op, and ids with no cached group are skipped silently.
        if (ids == null || ids.length == 0) return;

        for(ProjectResourceId id: ids) {
            GroupInfo g = groupCache.get(id);
            if (g != null) g.getGroup().togglePause();
        }
    }

    /**
     * Restarts groups for each valid resource id provided
     * @param ids the ids of the groups to restart
     */
    public void restartGroups(final ProjectResourceId[] ids) {

        // Same null and empty handling as toggleGroupPaused. Each cached group is stopped with
        // Normal and started again, without the license or run-state checks made by
        // startGroupExecution.
        if (ids == null || ids.length == 0) return;

        for(int i = 0; i < ids.length; i++) {
            GroupInfo g = groupCache.get(ids[i]);
            if (g != null) {
            	g.getGroup().stopExecution(GroupStopReason.Normal);
            	g.getGroup().startExecution();
            }
        }
    }


    /**
     * Registers a session listener.
     * @param listener the listener to register
     */
    public void registerGroupSessionListener(SessionGroupStatisticsListener listener) {
        // Keyed by the listener's session id; the debug log happens inside the lock so it orders
        // with the put.
        synchronized(sessionListeners) {
          log.debug(String.format("Group session listener registered on project. Session[%s]",
                  listener.getSessionId()));
          sessionListeners.put(listener.getSessionId(), listener);
        }
    }

    /**
     * Unregisters a group session listener.
     * @param listener the listener to unregister
     */
    public void unregisterGroupSessionListener(SessionGroupStatisticsListener listener) {
        synchronized(sessionListeners) {
            log.debug(String.format("Group session listener unregistered on project. Session[%s]",
                    listener.getSessionId()));
            // Removal uses only the session id, so any listener registered for that session is
            // removed.
            sessionListeners.remove(listener.getSessionId());
        }
    }


    /**
     * Returns a session-based RPC handler.
     * @param session the current session
     * @return an RPC handler
     */
    public RpcHandler getRpcHandler(HttpSession session) {
        // A new handler is built per call and bound to the given HTTP session.
        return new RpcHandlerImpl(session);
    }


    /********************************
     * O t h e r   m e t h o d s
     ********************************/

    public ProjectStatus getCurrentStatus() {
        // Every GroupState gets an empty list up front, so the lookup below is never null and
        // states with no groups still appear.
        ProjectStatus ret = new ProjectStatus();
        Map<GroupState, List<String>> vals = Maps.newHashMap();
        ret.setCurrentStates(vals);
        for (GroupState s : GroupState.values()) {
            vals.put(s, Lists.<String>newArrayList());
        }
        Map<String, Throwable> errors = Maps.newHashMap();
        ret.setErrors(errors);

        List<Group> curGroups = new ArrayList<Group>();
        synchronized (groupCache) {
            // Groups are copied under the lock and inspected outside it; entries with a null group
            // are left out.
            groupCache.values().stream().filter(gi -> gi.getGroup() != null).forEach(gi -> curGroups.add(gi.getGroup()));
        }
        for (Group group : curGroups) {
            String path = group.getFullPath();
            GroupState s = group.getState();

            List<String> l = vals.get(s);
            l.add(path);

            // If there is an error, add it to map
            Throwable error = group.getError();
            if (error != null) {
                // Errors are keyed by full path, so two groups sharing a full path keep only the
                // last error seen.
                errors.put(path,  error);
            }
        }
        return ret;
    }

    /**
     * Set listener for Status Metric updates
     * @param statusMetricListener Listener to set
     */
    public void setStatusMetricListener(StatusMetricListener statusMetricListener) {
        this.statusMetricListener = statusMetricListener;
    }

    /**
     * Fixed triple of group, resource id and type key, held as the groupCache value; the type key
     * is null for groups that failed to deserialize.
     */
    protected static class GroupInfo {

        private final Group group;
        private final String typeKey;
        private final ProjectResourceId thisResourceId;

        public GroupInfo(Group group, ProjectResourceId thisResourceId, String typeKey) {
            this.group = group;
            this.thisResourceId = thisResourceId;
            this.typeKey = typeKey;
        }

        public Group getGroup() {
            return group;
        }

        public ProjectResourceId getResourceId() {
            return thisResourceId;
        }

        public String getTypeKey() { return typeKey; }
    }


    /**
     * Serves RPC calls for one HTTP session; the session attribute named by METRIC_LISTENER_ATTR
     * holds that session's statistics listener.
     */
    protected class RpcHandlerImpl implements RpcHandler {

        private final HttpSession session;
        private static final String METRIC_LISTENER_ATTR = "groupMetrics";

        public RpcHandlerImpl(HttpSession session) {
            this.session = session;
        }


        @Override
        public void writeToItem(ProjectResourceId groupId,
                                String itemName, QualifiedValue value) throws Exception {

            // A missing entry and an entry with a null group both give IllegalArgumentException.
            GroupInfo gi = groupCache.get(groupId);
            if (gi == null || gi.getGroup() == null)
                throw new IllegalArgumentException("Group cannot be found.");

            // The item name is parsed as a tag path under the group root source before the write.
            TagPath tp = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(), itemName);
            QualityCode qc = gi.getGroup().writeItemValue(tp, value.getValue());
            // Any quality that is not good becomes a QualityCodeException, so callers see write
            // failures as exceptions.
            if (!qc.isGood()) {
                throw new QualityCodeException(qc);
            }
        }

        @Override
        public GroupStateChangeEvent[] refreshGroupStates() {

            // Returns null, not an empty array, when no groups are cached. Otherwise there is one
            // event per cached group, with the same old and new state, carrying a snapshot of the
            // current states.
            GroupStateChangeEvent[] ret = null;
            synchronized(groupCache) {
                Collection<GroupInfo> elems = groupCache.values();
                if (elems != null && !elems.isEmpty()) {
                    int i = 0;
                    ret = new GroupStateChangeEvent[elems.size()];
                    for (GroupInfo gi: elems) {
                        ret[i++] = new GroupStateChangeEvent(gi.getGroup().getId(), gi.getGroup().getState(),
                                gi.getGroup().getState());
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug(String.format("Group state refresh resulted in %d change events.",
                        (ret == null ? 0 : ret.length)));
            }
            if (log.isTraceEnabled() && ret != null) {
                for(GroupStateChangeEvent e: ret) {
                    log.trace(e.toString());
                }
            }
            return ret;
        }

        @Override
        public void startWatchingGroupStates() throws Exception {

            log.debug(String.format("Starting group state listener for project %s",
                    getProjectName()));
            createAndRegisterListener();
        }

        /**
         * Stores a new listener in the session attribute, replacing any earlier one, then fires
         * the current state of every cached group to the registered session listeners.
         */
        protected SessionGroupStatisticsListener createAndRegisterListener() {

            SessionGroupStatisticsListener metricWatcher =
                    new SessionGroupStatisticsListener(project.getName());
            session.setAttribute(METRIC_LISTENER_ATTR, metricWatcher);

            // we need to communicate the current group states to this new listener
            fireSessionGroupStateChange(refreshGroupStates());
            return metricWatcher;
        }

        @Override
        public void toggleGroupsPaused(ProjectResourceId[] groupResourceIds) throws Exception {
            toggleGroupPaused(groupResourceIds);
        }

        @Override
        public void restartGroups(ProjectResourceId[] groupResourceIds) throws Exception {
            ProjectRunner.this.restartGroups(groupResourceIds);
        }


        @Override
        public void setStatsMonitoredGroups(ProjectResourceId[] groupResourceIds) throws Exception {

            if (log.isDebugEnabled())
                log.debug(String.format("setStatsMonitoredGroups:[%s] Session:[%s]",
                        Arrays.toString(groupResourceIds), session.getId()));

            SessionGroupStatisticsListener metricWatcher;

            // A listener of another class in the session, for example after a module restart as
            // the warning says, is treated the same as a missing one.
            try {
                metricWatcher = (SessionGroupStatisticsListener)
                        session.getAttribute(METRIC_LISTENER_ATTR);
            } catch (ClassCastException cce) {
                log.warn("Invalid session listener. This may occur after a module restart," +
                        " and should not be a significant problem.");
                metricWatcher = null;
            }

            /* if the metric watcher is missing from the session or has an unexpected type,
               recreate it here
            */
            if (metricWatcher == null) {
                log.warn("Tried to perform RPC operation on an unrecognized session." +
                        " May indicate that the previous session was lost. " +
                        "Creating RPC listener for new session id.");
                // A missing or unusable listener is recreated, which also re-sends the current
                // group states.
                metricWatcher = createAndRegisterListener();
            }

            // The watch ids are stored before refreshing, so events produced by the refresh are
            // delivered under the new selection.
            metricWatcher.setMetricWatchIds(groupResourceIds);
            refreshGroupMetrics(groupResourceIds, metricWatcher);
        }

        // update the listener immediately; unknown group ids are reported as stopped
        protected void refreshGroupMetrics(ProjectResourceId[] groupIds,
                                           SessionGroupStatisticsListener metricWatcher) {

            // Cached ids have their state listener refreshed, and uncached ids get a synthetic
            // UNKNOWN to STOPPED event sent only to this watcher. For example, ids [a, b] with
            // only a cached refresh a and send one event for b; null ids are skipped.
            if (metricWatcher == null)
                return;

            List<Group> groups = new ArrayList<Group>();
            List<GroupStateChangeEvent> newGroups = new ArrayList<GroupStateChangeEvent>();
            if (groupIds != null) {
                for(ProjectResourceId groupId: groupIds) {
                    if (groupId != null) {
                        GroupInfo gi = groupCache.get(groupId);
                        if (gi != null) {
                            groups.add(gi.getGroup());
                        } else {
                            newGroups.add(new GroupStateChangeEvent(groupId, GroupState.UNKNOWN,
                                    GroupState.STOPPED));
                        }
                    }
                }
            }

            if (!groups.isEmpty())
                for(Group g: groups) g.refreshStateListener();
            if (!newGroups.isEmpty())
                metricWatcher.notifyGroupStateChange(
                        newGroups.toArray(new GroupStateChangeEvent[0]));
        }

        @Override
        public void setLiveValueMonitor(LiveValueRequest request) throws Exception {

            // A null request clears this session's live-value monitor, and a non-null one replaces
            // it.
            if (request ==  null) {
                liveValueManager.unregister(session.getId());
            } else {
                liveValueManager.register(session.getId(), request.getGroupId(),
                        request.getExtendedInfoIds());
            }
        }
    }

    /**
     * Monitors a set of selected groups for changes in logged values. These changes are relayed back
     * to the GUI in intervals of 1 second.
     */
    protected class LiveValueManager implements Runnable {
        /**
         * One monitor per session id, guarded by synchronizing on the map; a new registration for
         * a session replaces its previous group.
         */
        protected final Map<String, MonitorInfo> sessionToGroup = new HashMap<String, MonitorInfo>();

        public void startup() {
            // Scheduled every second under the "ProjectRunner" prefix plus the project name;
            // shutdown unregisters the same owner and id pair.
            context.getExecutionManager()
                    .register("ProjectRunner" + getProjectName(), "livevaluemonitor", this, 1, TimeUnit.SECONDS);
        }
        public void shutdown() {
            context.getExecutionManager().unRegister("ProjectRunner" + getProjectName(), "livevaluemonitor");
        }

        public  void register(String sessionId, ProjectResourceId groupId, int[] extendedInfo) {
            synchronized(sessionToGroup) {
                log.debug(String.format("Registering live value monitor. [%s,%s,%s]",
                        sessionId, groupId, Arrays.toString(extendedInfo)));
                sessionToGroup.put(sessionId, new MonitorInfo(groupId, extendedInfo));
            }
        }

        public void unregister(String sessionId) {
            synchronized(sessionToGroup) {
                log.debug(String.format("Unregistering live value monitor. [%s]", sessionId));
                sessionToGroup.remove(sessionId);
            }
        }

        @Override
        public void run() {

            try {
                // Events are built while holding sessionToGroup and sent after releasing it, so
                // the sessionListeners lock is never taken inside this one here.
                Map<String, GroupValueChangeEvent> events = new HashMap<String, GroupValueChangeEvent>();;

                synchronized(sessionToGroup) {

                    for(Map.Entry<String, MonitorInfo> e: sessionToGroup.entrySet()) {
                        MonitorInfo m = e.getValue();
                        GroupInfo gi = groupCache.get(m.groupId);
                        // Sessions watching a group that has since been removed are skipped
                        // without unregistering them.
                        if (gi == null) continue;

                        // get the values since last update
                        Map<Integer,QualifiedValue[]> values =
                                gi.getGroup().getLiveValues(m.extendedInfo);
                        // A null or empty result produces no event, so sessions get notifications
                        // only on polls that found values.
                        if (values != null && values.size() > 0) {

                            if (log.isDebugEnabled()) {
                                log.debug(String.format(
                                        "Found %d values for '%s' since last time of [%s]. Extended: [%s] Session: [%s]",
                                        values.size(), gi.getGroup().getName(),
                                        m.lastTime, Arrays.toString(m.extendedInfo), e.getKey()));
                                for(Map.Entry<Integer, QualifiedValue[]> ent : values.entrySet()) {
                                    log.trace(String.format("Value for %d: %s", ent.getKey(),
                                         Arrays.toString(ent.getValue())));
                                }
                            }

                            // At most one event per session per poll, keyed by session id.
                            events.put(e.getKey(), new GroupValueChangeEvent(m.groupId, values));
                        }
                    }
                }

                // send out change notifications
                for(Map.Entry<String, GroupValueChangeEvent> e: events.entrySet()) {
                    notifySessionValuesChanged(e.getKey(), e.getValue());
                }
            }
            catch (Exception e) {
                // Exceptions are logged instead of thrown out of the scheduled task; events
                // already collected on this pass may go unsent.
                log.error("Error updating group live values.", e);
            }
        }

        /**
         * Holds the watched group id and the extended info ids sent to getLiveValues; lastTime
         * starts at the epoch.
         */
        protected class MonitorInfo {
            public ProjectResourceId groupId;
            public int[] extendedInfo;
            public Date lastTime = new Date(0);

            public MonitorInfo(ProjectResourceId id, int[] extendedInfo) {
                this.groupId = id;
                this.extendedInfo = extendedInfo;
            }
        }
    }
}
