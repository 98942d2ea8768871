/*
 * Runs the logging groups of one project as its resources are loaded, changed and deleted. Each
 * resource is deserialized into a group, or an error group, and stored in groupCache. The group is
 * then started or stopped according to the license, its own execution setting and the project run
 * state. The groupCache monitor guards the cache, the enabled flag and the manifest, while the
 * bulk start and stop methods act on snapshots outside that lock. Session listeners receive group
 * state, metric and live value changes, and an inner task polls live values every second.
 * statusMetricListener is used when groups are removed or report metrics, so it must be set first.
 */
package com.garvozo.factorysql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garvozo.factorysql.clientcomm.SessionGroupStatisticsListener;
import com.garvozo.factorysql.common.SystemProps;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.RuntimeGroupProperties;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.groups.GroupValueChangeEvent;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.configuration.GroupTypeRegistry;
import com.garvozo.factorysql.groups.ErrorGroup;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.GroupInfo;
import com.garvozo.factorysql.maintenance.GroupMaintenanceManager;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.factorysql.model.ProjectStatus;
import com.garvozo.factorysql.web.StatusMetricListener;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.common.util.ProjectUtil;
import com.garvozo.ignition.common.util.annotations.GuardedBy;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.entity.Entity;
import com.garvozo.ignition.gateway.resourcecollection.ResourceCollectionLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Manages all logging groups within a single project.
 */
@SuppressWarnings("Duplicates")
public class ProjectRunner extends ResourceCollectionLifecycle implements GroupStateChangeListener {

    /** Loaded groups keyed by resource id; also serves as the lock for the project's state */
    @GuardedBy("groupCache")
    final Map<ResourceId, GroupInfo> groupCache = Collections.synchronizedMap(new HashMap<ResourceId, GroupInfo>());

    /** Map of session ID to the session group statistics listener */
    private final Map<String, SessionGroupStatisticsListener> sessionListeners = new HashMap<>();

    /** Handles storing information about live value monitors and updating them */
    final LiveValueManager liveValueManager;

    /** Responsible for handling the maintenance task and queueing up records to be purged */
    GroupMaintenanceManager maintMgr;

    /** License data for this specific runner */
    private SqlBridgeLicense license;

    /** Keep track of our gateway context */
    private final GatewayContext context;

    /** Logger for this particular project */
    private final LoggerEx log;

    /** Controls whether this project is enabled or disabled */
    @GuardedBy("groupCache")
    private boolean enabled = true;

    /**
     * Holds whether the run state was Normal at the last evaluation; updateInternalEnabled
     * compares against it so that groups are started or stopped only when that result flips.
     */
    private boolean internalEnabled = true;

    /**
     * Group execution manager taken from the hook; live value polling and enabled-state
     * transitions use the context's execution manager instead.
     */
    private final ExecutionManager execMgr;

    /** Reference back to the gateway hook */
    private final FactorySQLGatewayHook gwHook;

    /** Metric data is reported through this */
    private StatusMetricListener statusMetricListener;

    /**
     * Created once from the context and reused for every group resource's XML.
     */
    private final XMLDeserializer deserializer;
    
    /**
     * Its name keys the logger context, the project property lookups, the status metrics and the
     * live value task names.
     */
    private final RuntimeResourceCollection project;

    /** The project's manifest, as last changed */
    @GuardedBy("groupCache")
    private ResourceCollectionManifest manifest;

    /**
     * Creates a new project runner.
     * @param gwHook The gateway hook it is running under.
     * @param context The gateway context
     * @param project The resource collection the project uses
     */
    public ProjectRunner(FactorySQLGatewayHook gwHook, GatewayContext context, RuntimeResourceCollection project) {
        super(project);

        liveValueManager = new LiveValueManager();
        this.context = context;
        this.deserializer = context.createDeserializer();
        this.project = project;
        this.manifest = project.getManifest();

        this.execMgr = gwHook.getGroupExecutionManager();
        this.gwHook = gwHook;
        maintMgr = new GroupMaintenanceManager(context);
        log = LoggerEx.newBuilder().mdcContext("project-name", project.getName())
            .build("sqlbridge.ProjectRunner");

        // With enabled still true, this is Normal unless the manifest is not runnable or group
        // execution is prevented by the system property.
        internalEnabled = getProjectRunState() == GroupStopReason.Normal;
    }

    public FactorySQLGatewayHook getOwner() {
        return gwHook;
    }

    protected boolean isGroupLicensed(String typeKey) {
        // A null license counts every type as licensed; once getLicense has run, the field is no
        // longer null and the license's own check decides.
        return this.license == null || license.isGroupLicensed(typeKey);
    }

    /**
     * @return Is this project enabled and runnable, with group execution not prevented by system properties?
     */
    protected boolean isProjectEnabled() {
        return ProjectUtil.isRunnable(manifest) &&
                !SystemProps.PREVENT_GROUP_EXEC.getValue();
    }

    /**
     * @return The stop reason value to use when this project should be stopped.
     */
    protected GroupStopReason getProjectRunState() {
        // Project_Not_Enabled takes precedence over the disabled flag: a non-runnable project with
        // enabled false reports Project_Not_Enabled, not Demo.
        synchronized (groupCache) {
            if (!isProjectEnabled()) {
                return GroupStopReason.Project_Not_Enabled;
            }
            
            if (!enabled) {
                return GroupStopReason.Demo; 
            }
        }
        
        return GroupStopReason.Normal;
    }

    /**
     * Called to update the license.
     */
    public void updateLicense(SqlBridgeLicense license) {
        // Only a different license re-evaluates the groups; startGroupExecution then runs on the
        // caller's thread and applies the new per-type licensing to every cached group.
        if (!TypeUtilities.equals(this.license, license)) {
            this.license = license;
            startGroupExecution();
        }
    }

    /**
     * @return The license used by this runner, or a license created without license data if none has been received yet.
     */
    protected SqlBridgeLicense getLicense() {
        if (this.license == null) {
            this.license = new SqlBridgeLicense(null);
        }
        return this.license;
    }

    @Override
    protected void onStartup(List<Resource> resources) {
        // Each group is loaded with the first-load flag set, and only after that is the live value
        // polling task registered.
        resources.forEach(pr -> loadGroupResource(pr, true));
        
        liveValueManager.startup();
        
        log.info("Project started.");
    }

    @Override
    protected void onShutdown(List<ResourceId> resourceIds) {
        // Live value polling and maintenance are shut down before the groups are stopped with a
        // Normal reason.
        liveValueManager.shutdown();

        maintMgr.shutdown();

        stopGroupExecution(GroupStopReason.Normal);
        
        log.info("Project shutdown.");
    }

    @Override
    protected void onManifestChanged(ResourceCollectionManifest manifest) {
        // The project's own state is re-evaluated; the enabled flag stays as the hook set it.
        synchronized (groupCache) {
            // The manifest is replaced while holding the lock, so the run-state evaluation inside
            // updateInternalEnabled sees the new value.
            this.manifest = manifest;
            updateInternalEnabled();
        }
    }

    @Override
    protected void onResourcesCreated(List<Resource> resources) {
        log.debugf("%d group resources created...", resources.size());
        // loadGroupResource first removes any group with the same id, so created and modified
        // resources take the same path and a modification replaces the old group.
        resources.forEach(pr -> loadGroupResource(pr, false));
    }

    @Override
    protected void onResourcesModified(List<Resource> resources) {
        log.debugf("%d group resources modified...", resources.size());
        resources.forEach(pr -> loadGroupResource(pr, false));
    }

    @Override
    protected void onResourcesDeleted(List<ResourceId> resourceIds) {
        // Ids with no cached group are ignored by removeGroup.
        resourceIds.forEach(this::removeGroup);
    }

    /** @return the maintenance manager related to this group runner */
    public GroupMaintenanceManager getMaintenanceManager() {
        return maintMgr;
    }

    /**
     * @return the execution manager used for handling group task execution
     */
    public ExecutionManager getExecutionManager() {
        return execMgr;
    }

    /** The name of the project linked to this group runner */
    public String getProjectName() {
        return project.getName();
    }

   
    /** The gateway context linked to this group runner */
    public GatewayContext getGatewayContext() {
        return context;
    }

    /** @return The data source setup for this particular project, or an empty string */
    public String getDefaultDatasource() {
        try {
            // A missing project yields an empty string rather than an exception.
            return context.getProjectManager().getProjectProps(project.getName()).getDefaultDatasourceName();
        }
        catch (ResourceCollectionNotFoundException e) {
            return "";
        }
    }

    /** @return The tag provider setup for this particular project, or an empty string. */
    public String getDefaultTagProvider() {
        try {
            return context.getProjectManager().getProjectProps(project.getName()).getDefaultSQLTagsProviderName();
        }
        catch (ResourceCollectionNotFoundException e) {
            return "";
        }
    }

    /**
     * @param enabled the new enabled state of the project
     */
    public void setEnabled(boolean enabled) {
        synchronized (groupCache) {
            // Setting the same value returns early, so no state transition is evaluated.
            if (this.enabled == enabled)
                return;
    
            this.enabled = enabled;
            
            updateInternalEnabled();
        }
    }
    
    protected void updateInternalEnabled() {
        synchronized (groupCache) {
            // For example, a runnable project with enabled false gives Demo, so newVal is false;
            // if internalEnabled was true, the groups are stopped with Demo.
            GroupStopReason state = getProjectRunState();
            
            boolean curVal = internalEnabled;
            boolean newVal = state == GroupStopReason.Normal;
            
            if (curVal == newVal) {
                return;
            }
            
            internalEnabled = newVal;
            
            log.info("Setting SQL Bridge project enabled state to '" + (internalEnabled ? "ENABLED" : "DISABLED") + "'");
    
            if (internalEnabled) { 
                // Start and stop are handed to the context execution manager through executeOnce
                // instead of being called directly here while groupCache is held.
                context.getExecutionManager().executeOnce(this::startGroupExecution);
            }
            else {
                // The stop reason is captured now, so the groups are stopped with the reason that
                // caused this transition.
                context.getExecutionManager().executeOnce(() -> stopGroupExecution(state));
            }
        }
    }

    /**
     * Loads in logging group information from a project resource.
     */
    protected void loadGroupResource(Resource resource, boolean initialLoad) {
        Group newGroup = null;
        String newGroupType = null;
        try {
            // A resource without data is deserialized as empty bytes.
            GroupConfig config = (GroupConfig) XMLDeserializer.deserialize(deserializer, resource.getData().orElse(ImmutableBytes.EMPTY).getBytes(), log.getLoggerSLF4J());

            // A null config or any exception produces an ErrorGroup with a null type key, which is
            // still cached below so the failure shows in the project status.
            if (config == null) {
                log.error("Group deserialization did not return an object.");
                newGroup = new ErrorGroup(resource, "Deserialization did not return an object.");
            } else {
                // The folder path is set on the config before the registry builds the group from
                // it.
                config.setPath(resource.getResourcePath().getFolderPath());
                newGroup = GroupTypeRegistry.getInstance().createInstance(resource.getResourceId(), config);
                newGroupType = config.getTypeKey();
            }
        }
        catch(Exception ex) {
            log.error("Error deserializing group.", ex);
            newGroup = new ErrorGroup(resource, ex);
        }
        
        try {
            // Stop the current group
            removeGroup(resource.getResourceId());

            if(newGroup != null) {
                synchronized (groupCache) {
                    // While the lock is held, the group gets its runner, state listener and
                    // first-load flag before any start or stop call below.
                    GroupInfo newInfo = new GroupInfo(newGroup, resource.getResourceId(), newGroupType);
                    groupCache.put(resource.getResourceId(), newInfo);
                    newGroup.setRunner(this);
                    newGroup.setGroupStateListener(this);
                    newGroup.getSettings().set(RuntimeGroupProperties.IS_FIRST_LOAD, initialLoad);
                }

                // An unlicensed type is stopped with Not_Licensed regardless of its settings; a
                // licensed group whose execution setting is off gets neither a start nor a stop
                // call.
                if (this.getLicense().isGroupLicensed(newGroupType)) {
                    if (CommonGroupProperties.EXECUTION_ENABLED.getValueFrom(newGroup.getSettings())) {
                        GroupStopReason state = getProjectRunState();
    
                        if (state == GroupStopReason.Normal) {
                            newGroup.startExecution();
                        }
                        else {
                            newGroup.stopExecution(state);
                        }
                    }
                }
                else {
                    newGroup.stopExecution(GroupStopReason.Not_Licensed);
                }

                log.debug(String.format("Loaded group '%s/%s' for resource id '%s'", newGroup.getFullPath(), newGroup.getName(), resource.getResourceId()));
            }
        }
        catch(Exception e) {
            // Failures are logged and not rethrown, so one bad resource does not stop the rest of
            // a startup or change batch.
            log.error("Error loading group resource.", e);
        }    
    }
    
    /** Removes a single group from our group cache. */
    protected void removeGroup(ResourceId id) {
        GroupInfo oldInfo = null;
        // The entry is removed, its metrics dropped and its state listener cleared under the lock;
        // the stop and runner detach happen after the lock is released.
        synchronized(groupCache) {
            oldInfo = groupCache.remove(id);

            if(oldInfo != null) {
                statusMetricListener.remove(getProjectName(), oldInfo.group().getFullPath());
                
                oldInfo.group().setGroupStateListener(null);
            }
        }
        if(oldInfo != null) {
            oldInfo.group().stopExecution(GroupStopReason.Normal);
            oldInfo.group().setRunner(null);
        }
    }
    
    /**
     * Starts all groups.
     */
    protected void startGroupExecution() {
        List<GroupInfo> toStart = new ArrayList<>();
        synchronized(groupCache) {
            // The bulk start works on a copy, so group start and stop calls run without holding
            // groupCache.
            toStart.addAll(groupCache.values());
        }

        // The run state is evaluated once and applied to every group in this pass.
        GroupStopReason state = getProjectRunState();
    
        for(GroupInfo gi : toStart) {
            if (isGroupLicensed(gi.typeKey())) {
                if (state == GroupStopReason.Normal) {
                    // For example, a licensed group in a Normal project is stopped with
                    // Tags_Limit_Exceeded whenever the owner's tag license tracker reports it is
                    // over.
                    if (getOwner().getTagLicenseTracker().isOver()) {
                        gi.group().stopExecution(GroupStopReason.Tags_Limit_Exceeded);
                    }
                    else {
                        gi.group().startExecution();
                    }
                }
                else {
                    gi.group().stopExecution(state);
                }
            }
            else {
                gi.group().stopExecution(GroupStopReason.Not_Licensed);
            }
        }
    }

    /**
     * Stops all currently running groups.
     */
    protected void stopGroupExecution(GroupStopReason reason) {
        log.trace(String.format("Stopping all logging groups due to '%s'", reason));

        List<GroupInfo> toStop = new ArrayList<>();
        synchronized(groupCache) {
            toStop.addAll(groupCache.values());
        }

        for(GroupInfo g : toStop) {
            GroupStopReason r = reason;
            // A missing license overrides the given reason, so an unlicensed group always stops
            // with Not_Licensed.
            if (!isGroupLicensed(g.typeKey())) {
                r = GroupStopReason.Not_Licensed;
            }
            g.group().stopExecution(r);
        }
    }

    /**
     * @see com.garvozo.factorysql.common.groups.GroupStateChangeListener#groupStateChanged(com.garvozo.factorysql.common.groups.GroupStateChangeEvent)
     */
    @Override
    public void groupStateChanged(GroupStateChangeEvent event) {
        fireSessionGroupStateChange(event);
    }

    /**
     * Notifies all of the group statistics listeners that a group's status has changed.
     * @param events The state change events.
     */
    protected void fireSessionGroupStateChange(GroupStateChangeEvent... events) {
        synchronized (sessionListeners) {
            // Listeners are called while sessionListeners is locked, so registration and removal
            // wait until every listener has been notified.
            for(SessionGroupStatisticsListener l : sessionListeners.values())
                l.notifyGroupStateChange(events);
        }
    }

    /**
     * @see com.garvozo.factorysql.common.groups.GroupStateChangeListener#groupMetricsChanged(com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent)
     */
    @Override
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {
        synchronized (sessionListeners) {
            for(SessionGroupStatisticsListener l : sessionListeners.values())
                l.notifyGroupMetricsChanged(event);
        }

        // The status metric listener is notified after the session listeners, outside their lock.
        statusMetricListener.notifyGroupMetricsChanged(getProjectName(), event);
    }

    /** Fires when the live values for a group change. */
    protected void notifySessionValuesChanged(String session, GroupValueChangeEvent event) {
        synchronized (sessionListeners) {
            // A session whose listener is gone has its live value monitor unregistered, which ends
            // polling for that session. The lock order is sessionListeners, then sessionToGroup.
            SessionGroupStatisticsListener l = sessionListeners.get(session);
            if (l != null) {
                l.notifyGroupValuesChanged(event);
            }
            else {
                liveValueManager.unregister(session);
            }
        }
    }

    public void toggleGroupPaused(List<ResourceId> ids) {
        for (ResourceId id : ids) {
            // Each lookup is a single call on the synchronized map; ids that are not cached are
            // skipped.
            GroupInfo g = groupCache.get(id);
            if (g != null) {
                g.group().togglePause();
            }
        }
    }

    /** Force a group to be stopped and restarted. */
    public void restartGroups(List<ResourceId> ids) {
        for (ResourceId id : ids) {
            GroupInfo g = groupCache.get(id);
            if (g != null) {
                // The restart ignores licensing and the project run state: the group is stopped
                // with Normal and then started unconditionally.
                g.group().stopExecution(GroupStopReason.Normal);
                g.group().startExecution();
            }
        }
    }

    /** Register a session listener to receive updates on the groups state. */
    public void registerGroupSessionListener(SessionGroupStatisticsListener listener) {
        synchronized (sessionListeners) {
            log.debug(String.format("Group session listener registered on project. Session[%s]", listener.getSessionId()));
            // Listeners are keyed by session id, so registering again for the same session
            // replaces the earlier listener.
            this.sessionListeners.put(listener.getSessionId(), listener);
        }
    }

    public void unregisterGroupSessionListener(SessionGroupStatisticsListener listener) {
        synchronized(sessionListeners) {
            log.debug(String.format("Group session listener unregistered on project. Session[%s]", listener.getSessionId()));
            this.sessionListeners.remove(listener.getSessionId());
        }
    }

    public ProjectStatus getCurrentStatus() {
        ProjectStatus ret = new ProjectStatus();

        // The map of current groups
        // The map of current errors
        Map<GroupState, List<String>> vals = Maps.newHashMap();
        ret.setCurrentStates(vals);
        // Every state gets a list, even an empty one, so callers can look up any GroupState
        // without a null check.
        for (GroupState s : GroupState.values()) {
            vals.put(s, Lists.<String> newArrayList());
        }
        Map<String, Throwable> errors = Maps.newHashMap();
        ret.setErrors(errors);

        List<Group> curGroups = new ArrayList<Group>();
        synchronized (groupCache) {
            // The groups are copied under the lock; their state and error are read afterwards
            // without it.
            groupCache.values().stream().filter(gi -> gi.group() != null).forEach(gi -> curGroups.add(gi.group()));
        }

        for (Group group : curGroups) {
            String path = group.getFullPath();

            GroupState s = group.getState();

            List<String> l = vals.get(s);
            l.add(path);

            Throwable error = group.getError();
            if (error != null) {
                // Errors are keyed by full path, so two groups sharing a path leave only the last
                // error.
                errors.put(path, error);
            }
        }

        return ret;
    }
    
    public int getGroupCount() {
        synchronized (groupCache) {
            return groupCache.size();
        }
    }

    public Stream<Entity> getEntities() {
        synchronized (groupCache) {
            // toList collects the entities while the lock is held, so the returned stream no
            // longer reads the live cache.
            return groupCache.values().stream()
                    .map(info -> info.group().getAsEntity())
                    .toList().stream();
        }
    }

    public long countMatching(Predicate<Group> filter) {
        synchronized (groupCache) {
            // count() runs the whole pipeline, including the caller's filter, while groupCache is
            // held.
            return groupCache.values().stream()
                    .map(GroupInfo::group)
                    .filter(filter)
                    .count();
        }
    }

    public void setStatusMetricListener(StatusMetricListener statusMetricListener) {
        this.statusMetricListener = statusMetricListener;
    }

    protected LoggerEx getLogger() {
        return log;
    }

    /**
     * Keeps track of the lists of ids to return data for and runs a job that updates that data at set interval and notifies the session listeners when any of the values have changed.
     */
    protected class LiveValueManager implements Runnable {
        /**
         * Holds one monitor per session; registering again for a session replaces its earlier
         * group and extended info.
         */
        protected final Map<String, ProjectRunner.LiveValueManager.MonitorInfo> sessionToGroup = new HashMap<>();

        public void startup() {
            // The owner name includes the project name, so each project registers its own task
            // running every second; shutdown unregisters with the same names.
            context.getExecutionManager().register("ProjectRunner" + getProjectName(), "livevaluemonitor", this, 1, TimeUnit.SECONDS);
        }

        public void shutdown() {
            context.getExecutionManager().unRegister("ProjectRunner" + getProjectName(), "livevaluemonitor");
        }

        public void register(String sessionId, ResourceId groupId, int[] extendedInfo) {
            synchronized (sessionToGroup) {
                log.debug(String.format("Registering live value monitor. [%s,%s,%s]", sessionId, groupId, Arrays.toString(extendedInfo)));
                sessionToGroup.put(sessionId, new ProjectRunner.LiveValueManager.MonitorInfo(groupId, extendedInfo));
            }
        }

        public void unregister(String sessionId) {
            synchronized (sessionToGroup) {
                log.debug(String.format("Unregistering live value monitor. [%s]", sessionId));
                sessionToGroup.remove(sessionId);
            }
        }

        @Override
        public void run() {
            try {
                Map<String, GroupValueChangeEvent> events = new HashMap<>();
                synchronized (this.sessionToGroup) {
                    for (Map.Entry<String, ProjectRunner.LiveValueManager.MonitorInfo> e : this.sessionToGroup.entrySet()) {
                        ProjectRunner.LiveValueManager.MonitorInfo m = e.getValue();
                        // A monitor whose group is no longer cached is skipped but stays
                        // registered.
                        GroupInfo gi = groupCache.get(m.groupId);
                        if (gi != null) {
                            Map<Integer, QualifiedValue[]> values = gi.group().getLiveValues(m.extendedInfo);
                            // Null or empty results produce no event, so sessions are notified
                            // only when values were returned.
                            if (values != null && !values.isEmpty()) {
                                if (log.isDebugEnabled()) {
                                    log.debug(String.format("Found %d values for '%s' since last time of [%s]. Extended: [%s] Session: [%s]",

                                            values.size(), gi.group().getName(), m.lastTime, Arrays.toString(m.extendedInfo), e.getKey()));
                                    for (Map.Entry<Integer, QualifiedValue[]> ent : values.entrySet()) {
                                        log.trace(String.format("Value for %d: %s", ent.getKey(), Arrays.toString(ent.getValue())));
                                    }
                                }
                                events.put(e.getKey(), new GroupValueChangeEvent(m.groupId, values));
                            }
                        }
                    }
                }

                // Notification happens after sessionToGroup is released, so sessionToGroup is
                // never held while sessionListeners is taken.
                for (Map.Entry<String, GroupValueChangeEvent> e : events.entrySet()) {
                    notifySessionValuesChanged(e.getKey(), e.getValue());
                }

            }
            catch (Exception e) {
                // If the collection loop throws, the events already gathered in this pass are not
                // sent.
                log.error("Error updating group live values.", e);
            }
        }

        protected class MonitorInfo {
            public ResourceId groupId;

            public int[] extendedInfo;

            public Date lastTime = new Date(0);

            public MonitorInfo(ResourceId id, int[] extendedInfo) {
                this.groupId = id;
                this.extendedInfo = extendedInfo;
            }
        }
    }
}
