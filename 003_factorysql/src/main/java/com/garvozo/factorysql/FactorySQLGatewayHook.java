package com.garvozo.factorysql;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.model.ProjectStatus;
import com.garvozo.factorysql.scripting.GroupScriptingUtilsGW;
import com.garvozo.factorysql.web.SqlBridgeStatusRoutes;
import com.garvozo.factorysql.web.StatusMetricListener;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.licensing.LicenseMode;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.model.PlatformEdition;
import com.garvozo.ignition.common.project.RuntimeProject;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.script.hints.PropertiesFileDocProvider;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.dataroutes.RouteGroup;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayModule;
import com.garvozo.ignition.gateway.project.ProjectLifecycleFactory;
import com.garvozo.ignition.gateway.project.ProjectManagerBase;
import com.garvozo.ignition.gateway.project.ResourceFilter;
import com.garvozo.ignition.gateway.redundancy.types.ClusterPeerConnectionStatus;
import com.garvozo.ignition.gateway.redundancy.types.RedundancyState;
import com.garvozo.ignition.gateway.redundancy.types.RedundancyStateListener;
import com.garvozo.ignition.gateway.web.components.AbstractNamedTab;
import com.garvozo.ignition.gateway.web.models.INamedTab;
import com.garvozo.ignition.gateway.web.pages.BasicReactPanel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.log4j.Logger;
import org.apache.wicket.markup.html.WebMarkupContainer;

/**
 * The class which hooks into the gateway service. The context is used by the module to hook into many
 * of the different interfaces presented by the gateway.
 * 
 */
public class FactorySQLGatewayHook extends AbstractGatewayModuleHook implements RedundancyStateListener {

	/**
	 * The root of the logger name for the whole module; loggers will be sub-categories of this.
	 */
	public static final String LOGGER_ROOT = "sqlbridge";
	
	private GatewayContext context;
	private Logger logger;
	private LicenseState  currentLicense;
	private ExecutionManager groupExecManager;   // For executing the transaction groups' queries
	private final TagLicenseTracker tagTracker = new TagLicenseTracker();
	private final StatusMetricListener statusMetricListener = new StatusMetricListener();
	
	private boolean started = false;
	private SqlBridgeProjectLifecycleFactory projects;

	protected Logger getLogger() {
		// The logger is created lazily, under the lock, so concurrent first calls share one
		// instance.
		synchronized (this) {
			if (logger == null) {
				logger = Logger.getLogger(LOGGER_ROOT + ".GatewayHook");
			}
		}
		return logger;
	}
	
	private static final INamedTab SQL_BRIDGE_STATUS_PAGE = new AbstractNamedTab("transaction-groups", "sys", "fsql_web.Status.TransactionGroups.Title") {

        @Override
        public WebMarkupContainer getPanel(String panelId) {
            return new BasicReactPanel(panelId, "/res/fsql/js/sqlbridge_status.js", "sqlbridge_status");
        }

        @Override
        public Iterable<String> getSearchTerms() {
            return Arrays.asList("sql bridge", "transaction groups", "db", "database");
        }
    };
	/* (non-Javadoc)
	 * @see com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook#setup(com.garvozo.ignition.gateway.model.GatewayContext)
	 */
	@Override
	public void setup(GatewayContext context) {
		this.context = context;
		this.projects = new SqlBridgeProjectLifecycleFactory(context.getProjectManager());

		GatewayModule module = context.getModuleManager().getModule("com.garvozo.sqlbridge");
        
        // Setup continues only when the module manager reports this instance as the hook for the
        // module id; otherwise the whole JVM exits.
        if (module == null || module.getHook() != this) {
            System.exit(0);
        }

		/*
		 * Note: We need to pass a reference to this package to the constructor in order to
		 * get access to a ResourceBundle for this module. By using the closest class available
		 * to us, it is more likely to have the correct bundle for this module.
		 */
		com.garvozo.ignition.common.BundleUtil.get().addBundle("fsql",
				CommonGroupProperties.class.getClassLoader(), "fsql_common");
      	com.garvozo.ignition.common.BundleUtil.get().addBundle("fsql_web",
                    this.getClass(), "fsql_web");

		// A second bundle is added under the same "fsql" key, loaded from the gateway class rather
		// than the common class loader, so both sets of keys resolve under "fsql".
		com.garvozo.ignition.common.BundleUtil.get().addBundle("fsql",
				this.getClass(), "fsql_gateway");
		
		// This must follow the bundle registrations above, because it reads "fsql.Module.Name"
		// from them.
		com.garvozo.ignition.common.BundleUtil.get().addReplacement("FACTORYSQL",
				com.garvozo.ignition.common.BundleUtil.get().getString("fsql.Module.Name"));

		// After this, redundancy changes arrive through redundancyStateChanged and re-evaluate
		// every project's enabled state.
		context.getRedundancyManager().addRedundancyStateListener(this);
	}

	
	
	@Override
	public void initializeScriptManager(ScriptManager manager) {
        super.initializeScriptManager(manager);

		PropertiesFileDocProvider docProvider = new PropertiesFileDocProvider();
        	
        manager.addScriptModule("system.groups", new GroupScriptingUtilsGW(context), docProvider);
	}
	
	/**
	 * The pool is created once, on the first call, so later changes to the system property have no
	 * effect until it is rebuilt.
	 */
	public ExecutionManager getGroupExecutionManager() {
		synchronized (this) {
			if (groupExecManager == null) {
				// The thread count comes from the ignition.sqlbridge.maxthreads property, e.g. 10
				// gives a 10-thread pool; an unset property gives 5, and an unparsable one falls
				// back to 5 with an error log.
				int threads;
				try {
					/*	Number of threads to use in the transaction group execution pool - with of course the default value else */
					threads = Integer.parseInt(System.getProperty("ignition.sqlbridge.maxthreads", "5"));
				} catch (Exception e) {
					getLogger().error("Error reading advanced property for max number of threads. Will use 5.", e);
					threads = 5;
				}
				// Only a non-default count is logged at info level.
				if (threads != 5) {
					getLogger().info(String.format("Max number of group execution threads will be set to %d", threads));
				}
				groupExecManager = context.createExecutionManager("com.garvozo.sqlbridge", threads);
			}
		}
		return groupExecManager;
	}
	
	@Override
	public void startup(LicenseState newState) {
		started = true;
		// The license is stored before the projects start, so each lifecycle created during
		// startup reads it when computing its tag limit and enabled state.
		currentLicense = newState;
		
		projects.startup();
	}

	/**
	 * Only a trial license can count as expired. currentLicense must already be set by startup or
	 * a license notification.
	 */
	protected boolean isLicenseExpired() {
		return currentLicense.getLicenseMode() == LicenseMode.Trial && currentLicense.isTrialExpired();
	}

	/**
	 * Should any projects perform database operations, based on the license and the gateway's redundancy state.
	 * @return true if projects should be enabled
     */
	protected boolean shouldAnyProjectsBeEnabled() {
		// This is false after shutdown, because context is null then. It is also false on an
		// expired trial or when the redundancy activity level is not warm.
		return !isLicenseExpired() &&
				context != null &&
				context.getRedundancyManager().getCurrentState().getActivityLevel().isWarm();
	}

	/** Refresh the "enabled" state for all projects */
	protected void refreshProjectEnabledState() {
		boolean isEnabled = shouldAnyProjectsBeEnabled();
		if (getLogger().isDebugEnabled()) {
			getLogger().debug(String.format("Refreshing SQLBridge project state, setting project enabled to: %s",
					isEnabled));
		}

		// This applies one shared decision to every open project; there is no per-project rule
		// here.
		projects.getLifecycles().forEach(pr -> pr.setEnabled(isEnabled));
	}

	
	@Override
	public void notifyLicenseStateChanged(LicenseState licenseState) {
		// Update the currentLicense and the tag limit.
		currentLicense = licenseState;
		SqlBridgeLicense newLicense = new SqlBridgeLicense(licenseState.getModuleLicense());

		// The limit is updated before the projects are told, so runners see the new limit in the
		// tracker.
		tagTracker.updateLimit(newLicense.getTagLimit());

		// Notify and update each of the currently open projects with the new license information.
		projects.getLifecycles().forEach(pr -> pr.updateLicense(newLicense));
		// Enabled state is refreshed last, so a newly expired trial disables the runners that
		// already hold the new license.
		refreshProjectEnabledState();
	}

	
	@Override
	public void shutdown() {
		// context is set to null at the end of this block, so a second shutdown skips it.
		if (context != null) {
			/* Stop listening for redundancy changes, then stop all project runners. */
			context.getRedundancyManager().removeRedundancyStateListener(this);
			
            // The listener is removed first, so a redundancy change cannot re-enable runners while
            // they are being shut down.
            projects.shutdown();

            synchronized (this) {
                if (groupExecManager != null) {
                    groupExecManager.shutdown();
                    groupExecManager = null;
                }
            }


    		BundleUtil.get().removeBundle("fsql");
    		BundleUtil.get().removeBundle("fsql_web");
			BundleUtil.get().removeReplacement("FACTORYSQL");
			BundleUtil.get().removeReplacement("GROUP");
			BundleUtil.get().removeReplacement("GROUPS");
			
			context = null;	
		}
		started = false;
	}



	/* (non-Javadoc)
	 * @see com.garvozo.ignition.gateway.model.GatewayModuleHook#isMakerEditionCompatible()
	 */
	@Override
	public boolean isMakerEditionCompatible() {
		return true;
	}

	
	public Optional<ProjectRunner> getProject(String name) {
		return projects.getLifecycle(name);
	}

	/**
	 * Returns null when no runner exists for the project name.
	 */
	public Object getRPCHandler(ClientReqSession session, String projectName) {
		ProjectRunner proj = projects.getLifecycle(projectName).orElse(null);
		return proj == null ? null : proj.getRpcHandler(session);
	}

	/**
	 * Returns null when no runner exists for the project name.
	 */
	public ProjectStatus getStatus(String projectName) {
		ProjectRunner r = projects.getLifecycle(projectName).orElse(null);
		return r == null ? null : r.getCurrentStatus();
	}


	@Override
	public void redundancyStateChanged(RedundancyState newState) {
		// Re-evaluate whether projects should be enabled for the new redundancy state.
		refreshProjectEnabledState();
	}

	@Override
	public void redundancyConnStatusChanged(ClusterPeerConnectionStatus status) {
		// Connection status has no effect on this module, so we can ignore it.
		
	}
	
	public TagLicenseTracker getTagLicenseTracker() {
		return tagTracker;
	}

	protected void logTrace(String msg) {
		getLogger().trace(msg);
	}

	protected void logDebug(String msg) {
		getLogger().debug(msg);
	}

	protected void logWarn(String msg, Throwable t) {
		getLogger().warn(msg, t);
	}

	@Override
	public Optional<String> getMountedResourceFolder() {
		return Optional.of("mounted");
	}

    @Override
    public Optional<String> getMountPathAlias() {
        return Optional.of("fsql");
    }

	@Override
	public List<? extends INamedTab> getStatusPanels() {
		// The status page is not shown on Edge.
		if (PlatformEdition.isEdge()) {
			// Returns null, not an empty list, on Edge.
			return null;
		}
		return Collections.singletonList(SQL_BRIDGE_STATUS_PAGE);
	}

    @Override
    public void mountRouteHandlers(RouteGroup routes) {
        new SqlBridgeStatusRoutes(context, routes).mountRoutes();
    }

    public StatusMetricListener getStatusMetricListener() {
    	return statusMetricListener;
	}

	private class SqlBridgeProjectLifecycleFactory extends ProjectLifecycleFactory<ProjectRunner> {

		SqlBridgeProjectLifecycleFactory(ProjectManagerBase projectManager) {
			super(projectManager);
		}

		@Override
		public ProjectRunner createProjectLifecycle(RuntimeProject project) {
			// Each project gets its own runner, sharing this hook's tag tracker and metric
			// listener.
			ProjectRunner fProj = new ProjectRunner(FactorySQLGatewayHook.this, context, project);

			// currentLicense can be null if a project is created before startup or a license
			// notification; a SqlBridgeLicense is then built from null.
			SqlBridgeLicense fsqlLicense = new SqlBridgeLicense(currentLicense == null ? null :
					currentLicense.getModuleLicense());
			// Every project creation overwrites the shared tag limit with the current license's
			// value.
			tagTracker.updateLimit(fsqlLicense.getTagLimit());

			fProj.updateLicense(fsqlLicense);
			fProj.setStatusMetricListener(statusMetricListener);
			// This sets the initial state only; later license or redundancy changes reach the
			// runner through refreshProjectEnabledState.
			fProj.setEnabled(shouldAnyProjectsBeEnabled());

			return fProj;
		}

		@Override
		protected ResourceFilter getResourceFilter() {
			return RESOURCE_FILTER;
		}

		@Override
		public Predicate<RuntimeProject> getProjectFilter() {
			// Every project gets a runner; the resource filter limits which resources it sees.
			return project -> true;
		}
	}

	private static final ResourceFilter RESOURCE_FILTER = ResourceFilter.newBuilder()
			.setApplicationScope(7)
			.addResourceType(ModuleMeta.RESOURCE_TYPE)
			.build();
}
