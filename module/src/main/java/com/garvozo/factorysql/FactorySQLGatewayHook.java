/*
 * Runs the gateway side of the SQL bridge module: setup() builds the per-project lifecycle
 * factory, RPC handler and script functions, and registers navigation, bundles, a redundancy
 * listener and store-and-forward flavors. startup() records the license, starts the project
 * factory and publishes group-state metrics on the status entity. Whether each ProjectRunner is
 * enabled comes from one rule, a non-expired license and a warm redundancy activity level. That
 * rule is applied when a runner is created, when the license changes and when redundancy state
 * changes. setup() must run before startup(), initializeScriptManager() and
 * getRpcImplementation(), since those read fields that setup() assigns.
 */
package com.garvozo.factorysql;

import com.codahale.metrics.Gauge;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.SystemProps;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.rpc.SqlBridgeProtoSerializer;
import com.garvozo.factorysql.common.rpc.SqlBridgeRpc;
import com.garvozo.factorysql.common.scripting.GroupScriptingUtilities;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.storage.StoredProcedureData;
import com.garvozo.factorysql.groups.storage.TransactionGroupRecord;
import com.garvozo.factorysql.groups.storage.deprecated.SPHistoricalData;
import com.garvozo.factorysql.model.ProjectStatus;
import com.garvozo.factorysql.scripting.GroupScriptingUtilsGW;
import com.garvozo.factorysql.web.SqlBridgeStatusRoutes;
import com.garvozo.factorysql.web.StatusMetricListener;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.resourcecollection.ResourceFilter;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.script.hints.PropertiesFileDocProvider;
import com.garvozo.ignition.gateway.dataroutes.RouteGroup;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayModule;
import com.garvozo.ignition.gateway.model.ModuleState;
import com.garvozo.ignition.gateway.model.SystemPropsRegistry;
import com.garvozo.ignition.gateway.model.entity.Entity;
import com.garvozo.ignition.gateway.redundancy.types.ClusterPeerConnectionStatus;
import com.garvozo.ignition.gateway.redundancy.types.RedundancyState;
import com.garvozo.ignition.gateway.redundancy.types.RedundancyStateListener;
import com.garvozo.ignition.gateway.resourcecollection.ResourceCollectionLifecycleFactory;
import com.garvozo.ignition.gateway.resourcecollection.ResourceCollectionManager;
import com.garvozo.ignition.gateway.rpc.GatewayRpcImplementation;
import com.garvozo.ignition.gateway.storeforward.deprecated.AliasingClassRegistry;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;
import com.garvozo.ignition.gateway.web.systemjs.SystemJsModule;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Listens for redundancy changes so project enablement can be recomputed when this gateway's
 * activity level moves between warm and cold.
 */
public class FactorySQLGatewayHook extends AbstractGatewayModuleHook implements RedundancyStateListener
{
    /**
     * Each flavor is registered with the store-and-forward manager in setup().
     */
    private static final List<PersistentFlavor<?>> SYSTEM_DATA_FLAVORS = List.of(StoredProcedureData.FLAVOR,
        TransactionGroupRecord.FLAVOR);
    public static final String LOGGER_ROOT = "sqlbridge";

    /**
     * Assigned in setup() and cleared in shutdown(); shutdown() treats null as already shut down.
     */
    private GatewayContext context;
    private Logger logger;
    /**
     * Null until startup() or a license notification; createLifecycle() handles the null case.
     */
    private LicenseState currentLicense;
    /**
     * Created lazily under the monitor on this; shutdown() nulls it, so a later call builds a new
     * one.
     */
    private ExecutionManager groupExecManager;
    /**
     * Its limit is overwritten by every license change and every project runner creation, so the
     * last license applied wins.
     */
    private final TagLicenseTracker tagTracker = new TagLicenseTracker();
    private final StatusMetricListener statusMetricListener = new StatusMetricListener();
    private SqlBridgeProjectLifecycleFactory projects;
    private GroupScriptingUtilities functions;
    private GatewayRpcImplementation rpc;

    /**
     * Lazy creation under the same monitor as getGroupExecutionManager(), so concurrent first
     * calls get one Logger.
     */
    protected Logger getLogger()
    {
        synchronized (this)
        {
            if (logger == null)
            {
                logger = Logger.getLogger("sqlbridge.GatewayHook");
            }
        }
        return logger;
    }

    @Override
    public void setup(GatewayContext context)
    {
        this.context = context;
        // startup() and shutdown() both call this factory, so it must exist before either runs.
        projects = new SqlBridgeProjectLifecycleFactory(context.getProjectManager());

        GatewayModule module = context.getModuleManager().getModule("com.garvozo.sqlbridge");
        if (module == null || module.getHook() != this)
        {
            System.exit(0);
        }

        // Register SQLBridge specific RPC methods once the module is loaded
        SqlBridgeRpc gatewayRpc = new SqlBridgeGatewayRpc(this);
        // Kept in a field because initializeScriptManager() registers the same object as a script
        // module.
        functions = new GroupScriptingUtilsGW(context);
        // getRpcImplementation() wraps this in Optional.of, which throws if it is still null, so
        // that call needs setup() to have run.
        rpc = GatewayRpcImplementation.of(SqlBridgeProtoSerializer.get(), gatewayRpc, functions);

        // Add a global nav category for the Services section
        SystemJsModule jsModule = new SystemJsModule("com.garvozo.sql-bridge",
            "/res/fsql/js/web-ui/sql-bridge.js");
        context.getWebResourceManager().getNavigationModel().getServices()
            .addCategory("transactionGroups", cat -> cat
                .label("Transaction Groups")
                .mount("/services/transaction-groups", "TransactionGroups", jsModule)
                .position(120)
                .addAssociatedResourceType(ModuleMeta.RESOURCE_TYPE)
            );

        // Common bundle shipped with the shared classes
        BundleUtil.get().addBundle("fsql", CommonGroupProperties.class.getClassLoader(), "fsql_common");

        // Bundle used on the web side of things
        BundleUtil.get().addBundle("fsql_web", this.getClass(), "fsql_web");

        // Gateway bundle, plus the module name replacement used inside the bundles
        BundleUtil.get().addBundle("fsql", this.getClass(), "fsql_gateway");
        // The module name is looked up in the bundles added above, so this must follow the
        // addBundle calls.
        BundleUtil.get().addReplacement("FACTORYSQL", BundleUtil.get().getString("fsql.Module.Name"));

        // Removed again in shutdown() so the hook stops receiving redundancy callbacks.
        context.getRedundancyManager().addRedundancyStateListener(this);
        AliasingClassRegistry.getInstance().registerClassPath(SPHistoricalData.LEGACY_CLASS_PATH);

        // Registers the stored-procedure and transaction-group record flavors listed in
        // SYSTEM_DATA_FLAVORS.
        SYSTEM_DATA_FLAVORS.forEach(persistentFlavor -> context.getStoreAndForwardManager().registerDataFlavor(persistentFlavor));

        // If the event stream module is loaded
        if (eventStreamLoaded(context)) {
            // Runs only when the event stream module is present and PENDING or ACTIVE.
            EventStreamInstaller.setup(context, context.getDatasourceManager());
        }
    }

    /**
     * Check if the EventStream module is installed, and if it is ensure it's either in an ACTIVE or PENDING state
     * @param context the gateway context
     * @return a boolean of True if EventStream is installed and running and False otherwise
     */
    private boolean eventStreamLoaded(GatewayContext context) {
        GatewayModule eventStreamModule = context.getModuleManager().getModule("com.garvozo.eventstream");
        // Returns false when the module is absent or in any state other than PENDING or ACTIVE.
        return eventStreamModule != null && (eventStreamModule.getState() == ModuleState.PENDING || eventStreamModule.getState() == ModuleState.ACTIVE);
    }

    @Override
    public void initializeScriptManager(ScriptManager manager) {
        super.initializeScriptManager(manager);
        PropertiesFileDocProvider docProvider = new PropertiesFileDocProvider();
        // Exposes the functions built in setup() under system.groups, with docs from a
        // properties-file provider.
        manager.addScriptModule("system.groups", functions, docProvider);
    }

    public ExecutionManager getGroupExecutionManager()
    {
        synchronized (this)
        {
            if (groupExecManager == null)
            {
                // The value is read once, when the manager is first created; later changes to the
                // property do not affect an existing manager.
                int threads = SystemProps.MAX_THREADS.getValue();
                // A log line is written only when the configured count differs from 5.
                if (threads != 5)
                {
                    getLogger().info(String.format("Max number of group execution threads will be set to %d", threads));
                }
                groupExecManager = context.createExecutionManager("com.garvozo.sqlbridge", threads);
            }
        }
        return groupExecManager;
    }

    @Override
    public void startup(LicenseState newState)
    {
        // Stored before projects.startup() because createLifecycle() reads currentLicense when it
        // builds each runner.
        currentLicense = newState;
        projects.startup();

        SystemPropsRegistry.add(SystemProps.get());

        // The running gauge counts RUNNING plus WARNED groups, so warned groups appear in two
        // metrics: with 3 running and 2 warned groups, running reports 5 and warned reports 2.
        // Each gauge recounts across all runners on every read.
        context.getEntityManager().getStatusEntity()
            .addChild("Transaction Groups", b -> b
                .description("Transaction group execution diagnostics")
                .iconUrl("/res/fsql/img/transactiongroups.png")
                .navigation("Services", nav -> nav
                    .includeInSectionOverview()
                    .includeInDiagnosticOverview()
                    .navAction("view", "/app/services/transaction-groups"))
                .diagnostics(diag -> diag
                    .metric("running", () -> (Gauge<Long>) () -> projects.countGroupsMatching(
                        group -> group.getState() == GroupState.RUNNING || group.getState() == GroupState.WARNED))
                    .metric("warned", () -> (Gauge<Long>) () -> projects.countGroupsMatching(
                        group -> group.getState() == GroupState.WARNED))
                    .metric("errored", () -> (Gauge<Long>) () -> projects.countGroupsMatching(
                        group -> group.getState() == GroupState.ERRORED))
                    .metric("fatallyErrored", () -> (Gauge<Long>) () -> projects.countGroupsMatching(
                        group -> group.getState() == GroupState.FATALLY_ERRORED)))
                .children(projects::getGroupCount, projects::getEntities));
    }

    protected boolean isLicenseExpired()
    {
        return currentLicense.isTrialExpired();
    }

    protected boolean shouldAnyProjectsBeEnabled()
    {
        // Evaluated left to right: an expired trial returns false without touching redundancy, and
        // a null context returns false before the redundancy manager is dereferenced.
        return !isLicenseExpired() && context != null && context.getRedundancyManager().getCurrentState()
            .getActivityLevel().isWarm();
    }

    protected void refreshProjectEnabledState()
    {
        boolean isEnabled = shouldAnyProjectsBeEnabled();

        if (getLogger().isDebugEnabled())
        {
            getLogger().debug(String.format("Refreshing SQLBridge project state, setting project enabled to: %s",
                isEnabled));
        }

        // One flag for all runners; there is no per-project decision here.
        projects.getLifecycles().forEach(pr -> pr.setEnabled(isEnabled));
    }

    @Override
    public void notifyLicenseStateChanged(LicenseState licenseState)
    {
        // Stored first so the refresh at the end, and any runner created later, see the new
        // license.
        currentLicense = licenseState;

        SqlBridgeLicense newLicense = new SqlBridgeLicense(licenseState.getModuleLicense());
        // Tell the tagTracker the max number of tags it can use
        tagTracker.updateLimit(newLicense.getTagLimit());

        projects.getLifecycles().forEach(pr -> pr.updateLicense(newLicense));

        // Runs last so an expired license disables every runner after the new limits are in place.
        refreshProjectEnabledState();
    }

    @Override
    public void shutdown()
    {
        // The null guard makes a second shutdown() call do nothing.
        if (context != null)
        {
            context.getRedundancyManager().removeRedundancyStateListener(this);
            projects.shutdown();

            synchronized (this)
            {
                if (groupExecManager != null)
                {
                    // Nulled after shutdown so getGroupExecutionManager() would create a fresh
                    // manager rather than return a stopped one.
                    groupExecManager.shutdown();
                    groupExecManager = null;
                }
            }

            BundleUtil.get().removeBundle("fsql");
            BundleUtil.get().removeBundle("fsql_web");
            BundleUtil.get().removeReplacement("FACTORYSQL");
            BundleUtil.get().removeReplacement("GROUP");
            BundleUtil.get().removeReplacement("GROUPS");

            // Clearing the context is what marks the hook as shut down for the guard above.
            context = null;
        }
    }

    @Override
    public boolean isMakerEditionCompatible()
    {
        return true;
    }

    public Optional<ProjectRunner> getProject(String name) {
        // Empty when no runner exists for that project name.
        return projects.getLifecycle(name);
    }

    @Override
    public Optional<GatewayRpcImplementation> getRpcImplementation() {
        return Optional.of(rpc);
    }

    public ProjectStatus getStatus(String projectName)
    {
        ProjectRunner r = projects.getLifecycle(projectName).orElse(null);
        // Returns null, not an empty status, when the project has no runner.
        return r == null ? null : r.getCurrentStatus();
    }

    @Override
    public void redundancyStateChanged(RedundancyState newState)
    {
        // The new state is not inspected; the refresh reads the current state from the redundancy
        // manager itself.
        refreshProjectEnabledState();
    }

    @Override
    public void redundancyConnStatusChanged(ClusterPeerConnectionStatus status)
    {
        // Nothing to do for this redundancy change
    }

    public TagLicenseTracker getTagLicenseTracker()
    {
        return tagTracker;
    }

    protected void logTrace(String msg)
    {
        getLogger().trace(msg);
    }

    protected void logDebug(String msg)
    {
        getLogger().debug(msg);
    }

    protected void logWarn(String msg, Throwable t)
    {
        getLogger().warn(msg, t);
    }

    @Override
    public Optional<String> getMountedResourceFolder()
    {
        return Optional.of("mounted");
    }

    @Override
    public Optional<String> getMountPathAlias()
    {
        return Optional.of("fsql");
    }

    @Override
    public void mountRouteHandlers(RouteGroup routes)
    {
        // Reads the context field, so it relies on setup() having run.
        new SqlBridgeStatusRoutes(context, routes).mountRoutes();
    }

    public StatusMetricListener getStatusMetricListener()
    {
        return statusMetricListener;
    }

    /**
     * Minimal resource filter that only considers SQLBridge resources
     */
    private static final ResourceFilter RESOURCE_FILTER = ResourceFilter.newBuilder()
        .setApplicationScope(7)
        .addResourceType(ModuleMeta.RESOURCE_TYPE)
        .build();

    /**
     * Minimal lifecycle factory implementation for spinning up and down group subsystems in the Gateway
     */
    private class SqlBridgeProjectLifecycleFactory extends ResourceCollectionLifecycleFactory<ProjectRunner> {

        /**
         * The base class is given the project manager, which supplies the collections for which
         * runners are created.
         */
        SqlBridgeProjectLifecycleFactory(ResourceCollectionManager projectManager)
        {
            super(projectManager);
        }

        @Override
        public ProjectRunner createLifecycle(RuntimeResourceCollection project)
        {
            // Each runner receives the hook and context so it can reach shared services such as
            // the tag tracker and execution manager.
            ProjectRunner fProj = new ProjectRunner(FactorySQLGatewayHook.this, FactorySQLGatewayHook.this.context, project);

            // Apply the current license, if there is one
            SqlBridgeLicense fsqlLicense = new SqlBridgeLicense(
                FactorySQLGatewayHook.this.currentLicense == null ? null : FactorySQLGatewayHook.this.currentLicense.getModuleLicense());
            // The tracker's limit is reset from whatever license the hook holds, so creating a
            // runner also refreshes the shared limit.
            FactorySQLGatewayHook.this.tagTracker.updateLimit(fsqlLicense.getTagLimit());
            fProj.updateLicense(fsqlLicense);

            // All runners share one listener instance owned by the hook.
            fProj.setStatusMetricListener(FactorySQLGatewayHook.this.statusMetricListener);
            // New runners start with the same enablement rule as existing ones, so a project added
            // on a cold gateway starts disabled.
            fProj.setEnabled(FactorySQLGatewayHook.this.shouldAnyProjectsBeEnabled());
            return fProj;
        }

        /**
         * Count the groups across all projects that match the given filter
         */
        public long countGroupsMatching(Predicate<Group> filter) {
            // Sums each runner's own count; with no runners the result is 0.
            return getLifecycles().stream().mapToLong(pr -> pr.countMatching(filter)).sum();
        }

        /**
         * Get the count of all the groups across all projects
         */
        public int getGroupCount() {
            // Summed as int across runners, unlike countGroupsMatching, which sums as long.
            return getLifecycles().stream().mapToInt(ProjectRunner::getGroupCount).sum();
        }

        /**
         * Collect all the entities from all projects
         */
        public Stream<Entity> getEntities() {
            // The stream reads the lifecycles when it is consumed, not when it is returned, so it
            // reflects runners present at that time.
            return getLifecycles().stream().flatMap(ProjectRunner::getEntities);
        }

        @Override
        protected ResourceFilter getResourceFilter()
        {
            // The static filter limits the resources passed to runners to the module's own
            // resource type.
            return RESOURCE_FILTER;
        }

        @Override
        public Predicate<RuntimeResourceCollection> getResourceCollectionFilter()
        {
            // Every resource collection gets a runner; narrowing is left to the resource filter
            // above.
            return project -> true;
        }
    }

}
