/*
 * Connects a group-configuration module to the Designer and acts as the controller that the
 * module's tree, workspace, editors and menus call. At startup it registers a workspace and tag
 * editor, a project-browser node, a search provider, a gateway push listener and a project
 * resource listener. Group resources are deserialized on demand into DesignTimeGroupConfig
 * wrappers kept in a cache keyed by resource ID. Edits stay pending in those wrappers until
 * commitResources writes them back, and isLocalSave tells the resource listener that the write
 * came from here. Selection drives most other behaviour: setSelectedResources splits groups by
 * license, chooses what the editors bind to and picks the single group whose live values and
 * statistics are monitored. Gateway notifications are then routed to listeners registered for one
 * resource or under the catch-all key.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.RpcHandler;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.legacy.LegacyConfigurationManager;
import com.garvozo.factorysql.common.config.serialization.xml.XmlConfigSerializer;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.groups.GroupValueChangeEvent;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.designer.editors.GroupTagEditor;
import com.garvozo.factorysql.designer.model.GroupIEHandler;
import com.garvozo.factorysql.designer.model.InheritedConfigObject;
import com.garvozo.factorysql.designer.model.NotLicensedConfigObject;
import com.garvozo.factorysql.designer.model.actions.GroupAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.multiselect.MultiselectConfigObject;
import com.garvozo.factorysql.designer.model.controllers.DelayedCommitConfigWrapper;
import com.garvozo.factorysql.designer.model.controllers.DesignTimeConfigWrapper;
import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.controllers.RootGroupController;
import com.garvozo.factorysql.designer.model.findreplace.GroupSearchProvider;
import com.garvozo.factorysql.designer.model.livevalues.GroupValueManager;
import com.garvozo.factorysql.designer.model.livevalues.LiveValueUpdateListener;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.client.gateway_interface.FilteredPushNotificationListener;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.client.gateway_interface.ModuleRPCFactory;
import com.garvozo.ignition.client.gateway_interface.PushNotificationListener;
import com.garvozo.ignition.client.script.ClientFileUtilities;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.progress.AsyncClientTask;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.gateway.messages.PushNotification;
import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.project.ChangeOperation;
import com.garvozo.ignition.common.project.ProjectResourceListener;
import com.garvozo.ignition.common.project.resource.ProjectResource;
import com.garvozo.ignition.common.project.resource.ProjectResourceId;
import com.garvozo.ignition.common.project.resource.ResourcePath;
import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.IgnitionDesigner;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.event.ResourceEditorEvent;
import com.garvozo.ignition.designer.gui.import_export.ExportWizard;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.EditActionHandler;
import com.garvozo.ignition.designer.model.SaveContext;
import com.garvozo.ignition.designer.model.menu.JMenuMerge;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.project.DesignableProject;
import com.garvozo.ignition.gateway.project.ResourceFilter;

import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The entry point for the SQL Bridge module in a Designer instance.
 */
public class FSQLDesignerModuleHook extends AbstractDesignerModuleHook implements
GroupProjectController, ProjectResourceListener {

    /**
     * Prefix for this module's logger names; the hook's own logger appends ".DesignerHook" to it.
     */
    public static final String LOGGER_ROOT = "sqlbridge";

    /**
     * Shared placeholder configs. NOT_LICENSED_GROUP is bound when the selection holds only
     * unlicensed groups, and INHERITED_GROUP when one group on an inherited path is selected.
     * Because the same instances are reused, the identity check in setCurrentGroupConfig skips
     * rebinding when the same kind of selection repeats.
     */
    private static final DesignTimeConfigObject NOT_LICENSED_GROUP = new NotLicensedConfigObject();
    private static final DesignTimeConfigObject INHERITED_GROUP = new InheritedConfigObject();

    static {
        // Both bundles are added under the same "fsql" prefix before any instance exists. One is
        // located through this class and one through the class loader of the common configuration
        // classes, so keys from either bundle resolve with that prefix.
        BundleUtil.get().addBundle("fsql", FSQLDesignerModuleHook.class, "fsql_designer");
        BundleUtil.get().addBundle("fsql", CommonGroupProperties.class.getClassLoader(), "fsql_common");
    }

    /**
     * Kept in a field so that shutdown removes the same instance. It re-posts open events for the
     * current selection when the workspace activates and close events when it deactivates.
     */
    private final GroupResourceWorkspace.GroupWorkspaceActivationListener workspaceListener;
    private MenuBarMerge menu;
    /**
     * Maps each group type ID to its "new group" menu action, so refreshGroupAddActions can enable
     * each action by whether the license covers that type.
     */
    private final Map<String, GroupAddAction> groupAddActions = new HashMap<>();

    private DesignerContext context;
    /**
     * Carries "preSelectionChanged" and "selectionChanged" to UI components that bind to the
     * current group config.
     */
    private final PropertyChangeSupport changeSupport;

    private PushNotificationListener groupListener;
    private PropertyChangeListener sessionValidListener;
    /**
     * Shared by the lookup, commit and resource-listener paths. An entry means the group is
     * loaded, possibly with pending edits, and removing an entry forces a fresh deserialize on the
     * next access. Folders are never stored here.
     */
    private final Map<ProjectResourceId, DesignTimeGroupConfig> groupCache;
    private final RootGroupController rootGroupController;
    /**
     * Keyed by group resource ID, or by CatchAllResourceKey for listeners that want events from
     * more than one group. Every access synchronizes on the map itself.
     */
    private final Map<ProjectResourceId, List<GroupStateChangeListener>> groupStateListeners;

    private RootTreeNode rootTreeNode;
    private GroupResourceWorkspace workspace;
    private GroupTagEditor tagEditor;

    /**
     * The handler for RPC calls to the gateway.
     */
    protected RpcHandler rpc;
    /**
     * Sends the gateway the live-value request for the monitored group and forwards pushed values
     * to its subscribers.
     */
    protected BasicGroupValueManager valueManager;

    /**
     * The current application license.
     */
    protected SqlBridgeLicense currentLicense;

    /**
     * The licensed and unlicensed group resources currently selected.
     */
    private List<ProjectResourceId> currentResources = new ArrayList<>();
    /**
     * Both lists are replaced on every selection change, and the open/close editor events are
     * posted for the resource paths they hold.
     */
    private List<ProjectResourceId> currentUnlicensedResources = new ArrayList<>();

    /**
     * Set while {@link #commitResources(Collection)} is writing resources, so that
     * {@link #resourcesModified(String, List)} only updates the modification state instead of
     * reloading the group.
     */
    private boolean isLocalSave = false;

    /**
     * The IDs for the resources that are currently modified.
     */
    private List<ProjectResourceId> currentChangeSet = new ArrayList<>();

    /**
     * The config that editors bind to. It is a single group wrapper, a multiselect wrapper, one of
     * the two placeholders, or null when nothing of this module is selected.
     */
    private DesignTimeConfigObject currentGroup;
    /**
     * Remembered so that the session listener can send it again after a reconnect, and so that
     * catch-all listeners of type AllSelectedGroups get events only for this group.
     */
    ProjectResourceId currentMonitoredGroupId;
    

    Logger log = LogManager.getLogger(LOGGER_ROOT + ".DesignerHook");

    /**
     * Builds only what needs no Designer context: the RPC proxy, the value manager and the
     * workspace listener. The Designer context is supplied later through startup.
     */
    public FSQLDesignerModuleHook() {
        rootGroupController = new RootGroupController(this);
        groupCache = Collections.synchronizedMap(new HashMap<>());
        changeSupport = new PropertyChangeSupport(this);
        groupStateListeners = new HashMap<>();

        rpc = ModuleRPCFactory.create("com.garvozo.sqlbridge", RpcHandler.class);
        // The override makes the value manager an AllSelectedGroups catch-all listener, so state
        // events reach it only for the currently monitored group.
        valueManager = new BasicGroupValueManager() {
            @Override
            public CatchAllType getCatchAllType() {
                return CatchAllType.AllSelectedGroups;
            }
        };

        workspaceListener = new GroupResourceWorkspace.GroupWorkspaceActivationListener() {
            @Override
            public void onActivation() {
                postOpenResourcesEvent();
            }

            @Override
            public void onDeactivation() {
                postCloseResourcesEvent();
            }
        };

        // Registered under the catch-all key because the monitored group changes with the
        // selection; the filtering happens at notify time.
        addGroupStateListener(GroupStateChangeListener.CatchAllResourceKey, valueManager);
        // The "new group" actions are created once here; later license changes only toggle their
        // enabled state.
        initMenubar();
    }

    @Override
    public String getResourceCategoryKey(ProjectResourceId resource) {
        // Resources of this module's type use the nav tree root name as their category key; other
        // types fall back to the base hook.
        if (ModuleMeta.RESOURCE_TYPE.equals(resource.getResourceType())) {
            return "fsql.navtree.rootnode.name";
        } else {
            return super.getResourceCategoryKey(resource);
        }
    }

    protected Logger getLogger() {
        return log;
    }

    /**
     * @return The current application's valid license.
     */
    protected SqlBridgeLicense getCurrentLicense() {
        // Creates a license from null on first use if none is set yet, so callers never receive
        // null.
        if (currentLicense == null) {
            currentLicense = new SqlBridgeLicense(null);
        }
        return currentLicense;
    }

    /**
     * @param value Sets the current valid license. Will be checked when creating items and groups.
     */
    protected void setCurrentLicense(SqlBridgeLicense value) {
        // Compared with TypeUtilities.equals, so a null on either side is handled. Menu actions
        // are refreshed only on a real change.
        if (!TypeUtilities.equals(currentLicense, value)) {
            currentLicense = value;
            refreshGroupAddActions();
        }
    }

    /**
     * Initialize the hook. All controllers are created here.
     *
     * @param context The Designer's context.
     * @throws Exception
     */
    public void startup(DesignerContext context, LicenseState activationState) throws Exception {
        // Stored first because the controllers created below reach the project and UI through
        // getDesignerContext.
        this.context = context;
        
        // Set directly instead of through setCurrentLicense, so no menu refresh happens here.
        this.currentLicense = new SqlBridgeLicense(activationState.getModuleLicense());

        //The registry is a singleton, so reset it here.
        GroupTypeRegistry.reset();

        // The tag editor is created before the workspace because the workspace is built around it.
        tagEditor = new GroupTagEditor(this);
        workspace = new GroupResourceWorkspace(this, tagEditor);

        // The workspace receives the license before it is registered with the Designer.
        workspace.updateLicense(currentLicense);
        workspace.addActivationListener(workspaceListener);

        context.registerResourceWorkspace(workspace);

        // Receives group state, statistics and value messages; removed again in shutdown.
        groupListener = new GroupStatePushNotificationListener();
        GatewayConnectionManager.getInstance().addPushNotificationListener(groupListener);

        // After the tree node is attached, the hook registers as a project resource listener so
        // that create, modify and delete operations keep the cache and selection in step.
        rootTreeNode = new RootTreeNode(this);
        context.getProjectBrowserRoot().addChild(rootTreeNode);
        context.getProject().addProjectResourceListener(this);

        // Asks the gateway to start pushing group state messages, which the push listener above
        // dispatches.
        rpc.startWatchingGroupStates();

        // Starts with no group bound to the editors.
        setCurrentGroupConfig(null);

        //Register the Designer's FindReplaceSearchProvider.
        context.registerSearchProvider(new GroupSearchProvider(this));
        
        //When the designer reconnects, restore the value listener so it can continue monitoring
        //if a group is selected.
        sessionValidListener = evt -> {
            // Runs on every "sessionValid" change, but acts only when the connection is up and the
            // session is valid. It then sends the remembered monitored ID again, which
            // re-registers the live-value and statistics requests on the gateway, or clears them
            // when the ID is null.
            if (GatewayConnectionManager.getInstance().isConnectionUp() && GatewayConnectionManager.getInstance().isSessionValid()) {
                setCurrentMonitoredGroupId(currentMonitoredGroupId);
            }
        };
        GatewayConnectionManager.getInstance().addPropertyChangeListener("sessionValid", sessionValidListener);
    }

    /**
     * Shutdown the Designer.
     */
    public void shutdown() {
        // Removes the listeners registered in startup. Only groupListener is null-checked; the
        // rest assume startup completed.
        if (groupListener != null) {
            GatewayConnectionManager.getInstance().removePushNotificationListener(groupListener);
        }

        context.getProject().removeProjectResourceListener(this);

        workspace.removeActivationListener(workspaceListener);
        GatewayConnectionManager.getInstance().removePropertyChangeListener("sessionValid", sessionValidListener);
    }

    @Override
    public DesignerContext getDesignerContext() {
        return context;
    }

    @Override
    public EditActionHandler getEditActionHandler() {
        // Edit actions come from the workspace, so this is valid only after startup.
        return workspace.getEditActionHandler();
    }

    @Override
    public GroupValueManager getLiveValueManager() {
        return valueManager;
    }

    @Override
    public ConfigObject getConfigObjectForResourceId(ProjectResourceId resId) {
        // Returns null for a missing resource or a resource that is not a group of this module.
        return getGroupConfigForResourceId(resId);
    }

    /**
     * Collects the group configs for the given resource IDs, loading any that are not cached yet.
     * Folders are expanded to the groups they contain.
     */
    protected List<DesignTimeGroupConfig> getGroupConfigForResourceIds(Collection<ProjectResourceId> resourceIds, boolean filterProtected) {
        // A null collection yields an empty list with no warning.
        if (resourceIds == null) {
            return Collections.emptyList();
        }
        List<DesignTimeGroupConfig> retVal = new ArrayList<>();

        boolean groupFiltered = false;
        for (ProjectResourceId id : resourceIds) {
            // A missing resource resolves to null here.
            ProjectResource r = getDesignerContext().getProject().getResource(id).orElse(null);
            // When filtering, missing and restricted resources are skipped, but only restricted
            // ones raise the warning. When not filtering, a missing, uncached ID reaches
            // getGroupConfigForResource with null, which expands to every group under the module
            // root. Example: IDs {A restricted, B cached} with filtering on return [B] and warn
            // once.
            if (filterProtected && (r == null || r.isRestricted())) {
                if (filterProtected && r != null && r.isRestricted()) {
                    groupFiltered = true;
                }
            } else {
                // A cache hit uses the existing wrapper with its pending edits. A miss, which
                // includes every folder because folders are never cached, loads or expands through
                // getGroupConfigForResource.
                DesignTimeGroupConfig o = groupCache.get(id);
                if (o == null) {
                    List<DesignTimeGroupConfig> subGroups = getGroupConfigForResource(r);
                    if (subGroups != null && !subGroups.isEmpty()) {
                        retVal.addAll(subGroups);
                    }
                } else {
                    retVal.add(o);
                }
            }
        }
        // Shown once after the loop, however many resources were filtered.
        if (groupFiltered) {
            ErrorUtil.showWarning(BundleUtil.i18n("Permissions.CantExportProtected"));
        }
        return retVal;
    }

    /**
     * Retrieve the list of group config objects for the given resource. If the resource is a group,
     * the list will only contain that config. If the resource is a folder, the list contains all
     * subgroup objects (depth first) in the folder and the configs are retrieved even if not loaded
     * yet. If a null resource is given, this is treated as the root resource folder.
     */
    protected List<DesignTimeGroupConfig> getGroupConfigForResource(ProjectResource r) {
        List<DesignTimeGroupConfig> retVal = new ArrayList<>();
        // A null resource stands for the module root folder. Resources that are neither folders
        // nor of this module's type contribute nothing.
        if (r == null || r.isFolder()) {
            //Recursive call.
            ResourcePath path = r == null ? ModuleMeta.RESOURCE_TYPE.rootPath() : r.getResourcePath();
            // A path the project cannot browse is treated as an empty folder.
            Collection<ProjectResource> subResources = getDesignerContext().getProject().browse(path).orElse(Collections.emptyList());
            for (ProjectResource r2 : subResources) {
                List<DesignTimeGroupConfig> temp = getGroupConfigForResource(r2);
                if (temp != null && !temp.isEmpty()) {
                    retVal.addAll(temp);
                }
            }
        } else if (r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
            // The cache is checked first so that an already loaded wrapper, and its pending edits,
            // is never replaced by a fresh load.
            DesignTimeGroupConfig temp = groupCache.get(r.getResourceId());
            if (temp == null) {
                temp = loadGroupConfigForProjectResource(r);
            }
            if (temp != null) {
                retVal.add(temp);
            }
        }

        return retVal;
    }

    /**
     * Deserializes one group resource and caches the wrapper. The name and folder path come from
     * the resource rather than the stored data, so the config reflects where the resource
     * currently sits. On a serialization failure it logs and returns null without caching, and the
     * next call tries again.
     */
    private DesignTimeGroupConfig loadGroupConfigForProjectResource(ProjectResource r) {
        DesignTimeGroupConfig ret = null;
        try {
            // The data is cast straight to GroupConfig; a ClassCastException is not caught here.
            GroupConfig groupConfig = (GroupConfig) context.deserialize(r.getData(), log);
            groupConfig.setName(r.getResourceName());
            // The path is the parent folder's path, not the group's own path.
            groupConfig.setPath(r.getResourcePath().getParent().getPath().toString());
            ret = new DesignTimeGroupConfig(r.getResourceId(), groupConfig);
            groupCache.put(r.getResourceId(), ret);
        } catch (SerializationException ex) {
            log.error("Error deserializing group.", ex);
        }
        return ret;
    }

    /**
     * Load and retrieve the group config for the given group resource ID.
     */
    protected DesignTimeGroupConfig getGroupConfigForResourceId(ProjectResourceId resId) {
        // The map's own lock is held across the check and the load, so two callers cannot both
        // load and cache the same group.
        synchronized (groupCache) {
            DesignTimeGroupConfig ret = groupCache.get(resId);
            if (ret == null) {
                ProjectResource r = getDesignerContext().getProject().getResource(resId).orElse(null);
                // Missing resources and other resource types give null instead of a config.
                if (r == null || !r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
                    return null;
                }
                ret = loadGroupConfigForProjectResource(r);
            }
            return ret;
        }
    }

    /**
     * @return The resource IDs of all groups that have been loaded.
     */
    public List<ProjectResourceId> getAllGroupResourceIds() {
        List<ProjectResourceId> ret;
        synchronized (groupCache) {
            // The snapshot is copied under the lock because iterating a synchronized map's key
            // view needs the map's lock.
            ret = new ArrayList<>(groupCache.keySet());

        }
        return ret;
    }

    /**
     * Handles the new group calling the component listener domains and also sets the group controller.
     *
     * @param config The group config or null for no current group.
     */
    protected void setCurrentGroupConfig(DesignTimeConfigObject config) {
        // The comparison is by identity, so passing the same object fires nothing. The order
        // matters: tag selection is cleared, then "preSelectionChanged" lets bound components save
        // into the old config, and only then is currentGroup switched and the controller
        // retargeted.
        if (currentGroup != config) {
            updateSelectedItems(null);
            //Allow the component listeners to save their value
            changeSupport.firePropertyChange("preSelectionChanged", false, true);
            currentGroup = config;
            //Allow the renderer and editor to rebind.
            rootGroupController.setConfigTarget(config);
            // Deferred to the event queue so that "selectionChanged" fires after the current event
            // finishes, by which time the controller has its new target.
            EventQueue.invokeLater(() -> {
                changeSupport.firePropertyChange("selectionChanged", false, true);
            });
        }
    }

    @Override
    public ConfigObject getSelectedGroup() {
        return currentGroup;
    }

    /**
     * Sets the current group monitored for live values.
     *
     * @param id The resource ID for the group or null for none.
     */
    protected void setCurrentMonitoredGroupId(ProjectResourceId id) {
        // Stored before the RPC calls, so the reconnect listener can send it again even if this
        // attempt fails.
        currentMonitoredGroupId = id;
        try {
            // Passing a different id resets the extended item ids before the request is sent
            // again.
            this.valueManager.updateCurrentGroup(id);
            // Statistics are requested for a one-element array, or cleared with null. Any failure
            // is shown in an error dialog rather than thrown.
            rpc.setStatsMonitoredGroups(id != null ? new ProjectResourceId[]{id} : null);
        } catch (Exception e) {
            ErrorUtil.showError(e);
        }
    }

    @Override
    public GroupConfigController getGroupController() {
        // The root controller is the one retargeted by setCurrentGroupConfig.
        return rootGroupController;
    }

    @Override
    public void configureSerializer(XMLSerializer serializer) {
        //Nothing to do
    }

    @Override
    public void configureDeserializer(XMLDeserializer deserializer) {
        //Nothing to do.	
    }

    protected void initMenubar() {
        // Builds File > New with one action per registered group type. The numbers are the merge
        // positions passed to the menu classes.
        menu = new MenuBarMerge("fsql");

        JMenuMerge file = new JMenuMerge("file");
        
        JMenuMerge fileNew = new JMenuMerge("new");

        // Each action is also recorded by type ID so that its enabled state can follow the
        // license.
        for (GroupTypeDescriptor desc : GroupTypeRegistry.getInstance().getTypes()) {
            GroupAddAction act = new GroupAddAction(this, rootTreeNode, desc);
            fileNew.add(20001, act);
            groupAddActions.put(desc.getTypeId(), act);
        }
        // Sets the initial enabled state from whatever license is current, or from the license
        // created from null when none is set yet.
        refreshGroupAddActions();

        file.add(0, fileNew);
        menu.add(Integer.MIN_VALUE, file);

    }

    public MenuBarMerge getModuleMenu() {
        return menu;
    }

    protected void refreshGroupAddActions() {
        // getCurrentLicense never returns null, so every action is enabled or disabled by
        // isGroupLicensed for its type key.
        SqlBridgeLicense lic = getCurrentLicense();
        for (Map.Entry<String, GroupAddAction> e : groupAddActions.entrySet()) {
            e.getValue().setEnabled(lic.isGroupLicensed(e.getKey()));
        }
    }

    @Override
    public void notifyActivationStateChanged(LicenseState activationState) {
        // Wraps the new module license; setCurrentLicense ignores it if it equals the current one.
        setCurrentLicense(new SqlBridgeLicense(activationState.getModuleLicense()));
    }

    /**
     * Groups that were never loaded cannot have pending edits, so before a save only the cached
     * ones are committed.
     */
    @Override
    public void notifyProjectSaveStart(SaveContext save) {
        //Only commit configs that have been loaded.
        commitResources(groupCache.keySet());
    }

    @Override
    public void commitResources(Collection<ProjectResourceId> ids) {
        //While committing we modify the resources ourselves, so the local save flag is set to ensure
        //our handler does not reload the groups.
        for (ProjectResourceId resId : ids) {
            // IDs that are not cached, or whose wrapper has no pending edits, are skipped without
            // touching the project.
            DesignTimeGroupConfig grp = groupCache.get(resId);
            DesignableProject project = context.getProject();
            if (grp != null && grp.hasChanges()) {
                try {
                    // The flag is set before the resource is written, so resourcesModified
                    // triggered by this write only refreshes the modification state instead of
                    // evicting and reloading. The finally block clears it even when serializing or
                    // writing fails.
                    isLocalSave = true;
                    // Pending edits are merged into the source config first, and the source is
                    // then serialized as gzipped XML and stored as the resource data.
                    grp.applyChanges();
                    //Serialize the source config now that the pending changes are applied to it.
                    byte[] data = getSerializedData(grp.getSourceObject());

                    project.createOrModify(resId.getResourcePath(), builder -> builder.putData(data));
                } catch (Exception ex) {
                    log.error("Error modifying group resource.", ex);
                } finally {
                    isLocalSave = false;
                }
            }
        }

        // Runs after all IDs are processed, whether or not anything changed, so editors rebind to
        // the applied values.
        this.rootGroupController.refreshBindings();
    }

    @Override
    public void notifyProjectSaveDone() {

        //The resources have been saved, so refresh the modification state of each changed group.
        if (!currentChangeSet.isEmpty()) {
            // Copied to an array because notifyGroupModificationChange removes IDs from
            // currentChangeSet during the loop; iterating the list itself would fail.
            ProjectResourceId[] toNotify = currentChangeSet.toArray(new ProjectResourceId[0]);
            for (ProjectResourceId id : toNotify) {
                notifyGroupModificationChange(id);
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners registered here receive the selection events fired by setCurrentGroupConfig.
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(name, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(name, listener);
    }

    @Override
    public void setSelectedResources(Set<ProjectResourceId> projectResources) {

        // When nothing was selected before and nothing is selected now, returns early and posts no
        // editor events and does no rebinding.
        if ((projectResources == null || projectResources.isEmpty()) && currentResources.isEmpty() && currentUnlicensedResources.isEmpty()) {
            return;
        }

        List<DesignTimeGroupConfig> licensedGroups = new ArrayList<>();
        boolean singleGroupSelected = false;        //This tracks if the selection IS our licensed group which may not be a single group in a folder
        //A set of currently licensed resources for comparision later.
        Set<ProjectResourceId> currentGroupResources = new HashSet<>();
        Set<ProjectResourceId> currentULResources = new HashSet<>();

        //This will load any groups that have not yet been loaded.
        List<DesignTimeGroupConfig> groups = getGroupConfigForResourceIds(projectResources, false);

        // Folders have already been expanded to their groups, so each group is classed by whether
        // the license covers its type key.
        for (DesignTimeGroupConfig g : groups) {
            if (getCurrentLicense().isGroupLicensed(g.getTypeKey())) {
                currentGroupResources.add(g.getResourceId());
                licensedGroups.add(g);
            } else {
                currentULResources.add(g.getResourceId());
            }
        }

        // True only when exactly one ID is selected and it is itself a licensed group. Example:
        // selecting a folder that holds one group gives currentGroupResources {groupId}, which
        // differs from {folderId}, so the multiselect branch is used.
        singleGroupSelected = projectResources != null && (projectResources.size() == 1 && projectResources.equals(currentGroupResources));

        DesignTimeConfigObject designObject = null;

        //We are changing our resources so post a close for the previous ones.
        this.postCloseResourcesEvent();

        currentResources.clear();
        currentResources.addAll(currentGroupResources);

        currentUnlicensedResources.clear();
        currentUnlicensedResources.addAll(currentULResources);

        this.postOpenResourcesEvent();

        if (!licensedGroups.isEmpty()) {
            Object selectedContext = null;
            // Inherited groups bind the INHERITED_GROUP placeholder and leave the undo context
            // null. Other single groups bind their wrapper directly.
            if (licensedGroups.size() <= 1 && singleGroupSelected) {
                //If an actual group, selected, we send its config up.
                if (context.getProject().isInherited(licensedGroups.get(0).getResourceId().getResourcePath())) {
                    designObject = INHERITED_GROUP;
                } else {
                    designObject = licensedGroups.get(0);
                    selectedContext = designObject;
                }
            } else {
                // A folder or several groups bind one multiselect object over all licensed groups,
                // wrapped so it can serve as the design-time config and the undo context.
                MultiselectConfigObject cf = new MultiselectConfigObject(licensedGroups, false);
                designObject = new DesignTimeConfigWrapper(cf);
                selectedContext = designObject;
            }
            setCurrentGroupConfig(designObject);
            UndoManager.getInstance().setSelectedContext(selectedContext);
        } else {
            // Only unlicensed groups bind NOT_LICENSED_GROUP; an empty selection binds null.
            setCurrentGroupConfig(currentUnlicensedResources.isEmpty()? null: NOT_LICENSED_GROUP);
            UndoManager.getInstance().setSelectedContext(null);
        }
        // Live values and statistics are monitored only for a single selected licensed group; any
        // other selection clears monitoring.
        this.setCurrentMonitoredGroupId(singleGroupSelected ? currentResources.get(0) : null);
    }

    private void postCloseResourcesEvent() {
        // Both licensed and unlicensed resources were opened, so both get close events.
        Stream.concat(currentResources.stream(), currentUnlicensedResources.stream()).forEach(r -> {
            context.getUIEventBus().post(ResourceEditorEvent.closed(r.getResourcePath()));
        });
    }

    private void postOpenResourcesEvent() {
        Stream.concat(currentResources.stream(), currentUnlicensedResources.stream()).forEach(r -> {
            context.getUIEventBus().post(ResourceEditorEvent.opened(r.getResourcePath()));
        });
    }

    @Override
    public void addResource(String path, String resourceName, Serializable dataObject) {
        // New groups are selected after creation; folders are not.
        addResource(path, resourceName, dataObject, true, false);
    }

    @Override
    public void addFolder(String path, String folderName) {
        addResource(path, folderName, null, false, true);
    }

    /**
     * Creates a resource under this module's root. With a null path it uses the folder selected in
     * the tree, and the path stays null when no folder is selected. The data object is serialized
     * like a commit; if that fails it is logged and the resource is still created without data.
     * Every exception is logged rather than thrown.
     */
    public void addResource(String path, String resourceName, Serializable dataObject, boolean selectAfterAdd, boolean folder) {
        try {
            // Find the currently selected folder to add this new resource to.
            if (path == null) {
                GroupFolderNode currentFolder = GroupUtil.getSelectedFolderNode(rootTreeNode);
                path = (currentFolder == null) ? null : currentFolder.getResourcePath().getFolderPath();
            }

            ResourcePath resourcePath = ModuleMeta.RESOURCE_TYPE.subPath(path).getChild(resourceName);

            ProjectResource resource = context.getProject().createResourceSafe(resourcePath, builder -> {
                builder.setApplicationScope(1);
                if (folder) {
                    builder.setFolder(true);
                }
                if (dataObject != null) {
                    try {
                        builder.putData(getSerializedData(dataObject));
                    } catch (Exception e) {
                        log.error("Unable to serialize data.", e);
                    }
                }
            });

            // Folders are selected by path in the tree and groups by resource ID.
            if (selectAfterAdd && resource.isFolder()) {
                rootTreeNode.selectChild(resource.getResourcePath());
            } else if (selectAfterAdd) {
                rootTreeNode.selectGroup(resource.getResourceId());
            }
        } catch (Exception e) {
            log.error("Error adding new project resource.", e);
        }
    }

    @Override
    public void deleteResource(ProjectResourceId resId) {

        try {
            // The cache entry is removed only after the delete succeeds; if the delete throws, the
            // entry stays.
            getDesignerContext().getProject().deleteResource(resId);
            groupCache.remove(resId);
            
        } catch (Exception e) {
            log.error("Error deleting resource.", e);
        }
    }

    @Override
    public boolean isResourceModified(ProjectResourceId id) {
        // Resources local to the project use the project's own change tracking. Others are judged
        // by the wrapper's pending edits and count as unmodified when no config can be loaded.
        if (getDesignerContext().getProject().isLocal(id.getResourcePath())) {
            return getDesignerContext().getProject().isChanged(id.getResourcePath());
        } else {
            DesignTimeGroupConfig c = getGroupConfigForResourceId(id);
            return c != null && c.isModified();
        }
    }

    protected byte[] getSerializedData(Serializable object) throws Exception {
        // Gzipped XML from the context's serializer, the same format that new and committed
        // resources store.
        XMLSerializer s = context.createSerializer();
        s.addObject(object);
        return s.serializeAndGZip();
    }

    @Override
    public void resourcesCreated(String projectName, List<ChangeOperation.CreateResourceOperation> resources) {
        // Each created resource is evicted from the cache. Its ID joins the change set unless it
        // is already selected or already recorded there.
        resources.forEach(op -> {
            ProjectResourceId resourceId = op.getResourceId();
            groupCache.remove(resourceId);

            boolean addingResourceExternally = !currentResources.contains(resourceId) &&
                    !currentChangeSet.contains(resourceId);

            if (addingResourceExternally) {
                currentChangeSet.add(resourceId);
            }
        });

        // Re-applies the current licensed selection so the editors and monitoring see the updated
        // cache.
        Set<ProjectResourceId> selected = new HashSet<>(getSelectedGroupResourceIds());
        this.setSelectedResources(selected);

    }

    @Override
    public void resourcesModified(String projectName, List<ChangeOperation.ModifyResourceOperation> resources) {
        resources.forEach(op -> {
            ProjectResourceId id = op.getResourceId();
            // Only resources whose module ID is this module's are handled.
            if (TypeUtilities.equals(id.getResourceType().getModuleId(), "com.garvozo.sqlbridge")) {
                ProjectResource r = op.getResource();

                // A local save only refreshes the modification flag. Any other change evicts the
                // entry: folders are dropped from the current selection and groups are reloaded
                // into the cache at once.
                if (isLocalSave) {
                    //Fire a notification
                    notifyGroupModificationChange(id);
                } else {
                    //This was likely from another designer instance so invalidate the configs
                    groupCache.remove(r.getResourceId());

                    if (r.isFolder()) {
                        currentResources.remove(r.getResourceId());
                    } else {
                        loadGroupConfigForProjectResource(r);
                    }
                }
            }
        });

        // Re-applying the selection rebinds the editors to the reloaded wrappers.
        Set<ProjectResourceId> selected = new HashSet<>(getSelectedGroupResourceIds());
        this.setSelectedResources(selected);
    }

    @Override
    public void resourcesDeleted(String projectName, List<ChangeOperation.DeleteResourceOperation> signatures) {
        signatures.forEach(op -> {
            ProjectResourceId id = op.getResourceId();
            // Each deleted resource of this module evicts its entry and clears the whole
            // selection, once per such operation.
            if (TypeUtilities.equals(id.getResourceType().getModuleId(), "com.garvozo.sqlbridge")) {
                groupCache.remove(id);

                // Clear the selection.
                setSelectedResources(Collections.emptySet());
            }
        });
    }

    @Nonnull
    @Override
    public ResourceFilter getResourceFilter() {
        // Limits the resource notifications this listener receives to this module's resource type.
        return ResourceFilter.newBuilder()
                             .addResourceType(ModuleMeta.RESOURCE_TYPE)
                             .build();
    }

    /**
     * Updates the tracked modification state of the group and, when it changes, fires an event for
     * the navigation tree and workspace editors.
     *
     * @return Always true.
     */
    protected boolean notifyGroupModificationChange(ProjectResourceId id) {
        // Updates the change set and notifies only on a transition. Example: if a group becomes
        // modified and is not yet in the set, it is added and events fire; if it becomes
        // unmodified while in the set, it is removed and events fire; if nothing changed, nothing
        // fires.
        boolean modified = isResourceModified(id);
        boolean send = false;

        boolean lockObtained = true;

        if (modified) {
            if (!currentChangeSet.contains(id)) {
                currentChangeSet.add(id);
                send = true;
            }
        } else {
            send = currentChangeSet.remove(id);
        }
        if (send) {
            rootTreeNode.groupModifiedChanged(id, modified);
            // The controller is told only when the bound config is this group's own wrapper, not
            // when it is a multiselect that includes it.
            if (currentGroup instanceof DesignTimeGroupConfig && id.equals(((DesignTimeGroupConfig) currentGroup).getResourceId())) {
                rootGroupController.notifyGroupModificationChanged(modified);
            }
        }
        return lockObtained;
    }

    /**
     * Toggle the pause state of the currently active resource.
     */
    @Override
    public void toggleGroupPause() {
        // Sends every selected licensed group in one call. Unlicensed groups are never included,
        // and an empty selection makes no call.
        ProjectResourceId[] ids = null;
        if (!currentResources.isEmpty()) {
            ids = currentResources.toArray(new ProjectResourceId[0]);
        }

        if (ids != null) {
            try {
                rpc.toggleGroupsPaused(ids);
            } catch (Exception e) {
                ErrorUtil.showError(e);
            }
        }
    }

    /**
     * Restart the connected group.
     */
    @Override
    public void restartGroup() {

        // Like the pause toggle, restarts all selected licensed groups in one call and does
        // nothing when none are selected.
        ProjectResourceId[] ids = null;
        if (!currentResources.isEmpty()) {
            ids = currentResources.toArray(new ProjectResourceId[0]);
        }

        if (ids != null) {
            try {
                rpc.restartGroups(ids);
            } catch (Exception e) {
                ErrorUtil.showError(e);
            }
        }
    }

    /**
     * Write a value to the selected item.
     */
    @Override
    public void writeToItem(String itemName, Object value) {
        try {
            // Needs exactly one selected licensed group. Otherwise, or when the RPC fails, an
            // error dialog appears that adds the cause's message when there is one.
            if (currentResources.size() != 1) {
                throw new Exception("Invalid group selection.");
            }
            rpc.writeToItem(currentResources.get(0), itemName, new BasicQualifiedValue(value));

        } catch (Exception e) {
            ErrorUtil.showError("An error occurred writing to the specified item. " + (e.getCause() != null ? e.getCause().getMessage() : ""),
                    "Error Writing to Item", e);
        }
    }

    /**
     * The workspace will be notified to activate the group tag editor for the given items.
     *
     * @param items The items selected or null for no tags selected.
     */
    @Override
    public void updateSelectedItems(List<ItemConfig> items) {
        // A null list tells the workspace that no tags are selected.
        workspace.updateSelectedItems(items);
    }

    @Override
    public void editSelectedItems() {
        workspace.editSelectedItems();
    }

    @Override
    public void addGroupStateListener(ProjectResourceId id, GroupStateChangeListener listener) {
        synchronized (groupStateListeners) {
            // The list is created on the first registration for a key. Duplicates are not checked,
            // so adding the same listener twice delivers each event twice.
            List<GroupStateChangeListener> l = groupStateListeners.computeIfAbsent(id, k -> new ArrayList<>());
            l.add(listener);
        }
    }

    @Override
    public void removeGroupStateListener(ProjectResourceId id, GroupStateChangeListener listener) {
        synchronized (groupStateListeners) {
            // Removes one occurrence and drops an empty list, so the map holds only keys that have
            // listeners.
            List<GroupStateChangeListener> l = groupStateListeners.get(id);
            if (l != null) {
                l.remove(listener);
                if (l.isEmpty()) {
                    groupStateListeners.remove(id);
                }
            }
        }
    }

    /**
     * Notify all gui components of the group's state change.
     */
    protected void notifyGroupStateChanged(GroupStateChangeEvent event) {
        // A null event is logged and otherwise ignored, and the tree is not updated.
        if (event == null) {
            log.warn("Null group state event received.");
            return;
        }
        // Recipients are collected under the lock and called after it is released, so a callback
        // that adds or removes listeners does not change a list being iterated.
        List<GroupStateChangeListener> toNotify = new ArrayList<>();
        synchronized (groupStateListeners) {
            ProjectResourceId id = event.getResourceId();
            //Add all specifc listeners
            List<GroupStateChangeListener> list = groupStateListeners.get(id);
            if (list != null && !list.isEmpty()) {
                toNotify.addAll(list);
            }
            // AllGroups catch-all listeners receive every event. AllSelectedGroups ones receive it
            // only for the monitored group. Example: the value manager sees a stop event for group
            // G only while G is monitored. A listener registered both for an ID and as a catch-all
            // is called twice.
            list = groupStateListeners.get(GroupStateChangeListener.CatchAllResourceKey);
            if (list != null) {
                list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllGroups.equals(l.getCatchAllType())).forEachOrdered(toNotify::add);

                if (TypeUtilities.equals(this.currentMonitoredGroupId, id)) {
                    list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllSelectedGroups.equals(l.getCatchAllType())).forEachOrdered(toNotify::add);
                }
            }
        }

        if (!toNotify.isEmpty()) {
            for (GroupStateChangeListener l : toNotify) {
                l.groupStateChanged(event);
            }
        }
        // The tree is updated for every non-null event, whether or not any listener was
        // registered.
        rootTreeNode.groupStateChanged(event);
    }

    /**
     * Unlike state events, metrics are delivered while the lock is held, and AllGroups catch-all
     * listeners never receive them.
     */
    protected void notifyGroupMetricChanged(GroupMetricsChangeEvent event) {
        //Listeners for the group receive all statistics; catch-all listeners only for the monitored group.
        synchronized (groupStateListeners) {
            ProjectResourceId id = event.getResourceId();
            List<GroupStateChangeListener> list = groupStateListeners.get(id);
            if (list != null) {
                for (GroupStateChangeListener l : list) {
                    l.groupMetricsChanged(event);
                }
            }
            list = groupStateListeners.get(GroupStateChangeListener.CatchAllResourceKey);
            if (list != null) {
                if (TypeUtilities.equals(this.currentMonitoredGroupId, id)) {
                    list = list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllSelectedGroups.equals(l.getCatchAllType())).collect(Collectors.toList());
                    for (GroupStateChangeListener l : list) {
                        l.groupMetricsChanged(event);
                    }
                }
            }
        }

    }

    protected void notifyGroupValuesChanged(GroupValueChangeEvent event) {
        // Values arrive as a map from integer key to value arrays. A null map is skipped;
        // otherwise it goes straight to the value manager's subscribers.
        Map<Integer, QualifiedValue[]> values = event.getValues();
        if (values != null) {
            valueManager.publishValues(values);
        }
    }

    @Override
    public void refreshBindings() {
        // Deferred to the event queue so the global change fires after the current event is
        // handled.
        EventQueue.invokeLater(rootGroupController::fireGlobalChangeEvent);
    }

    public void selectGroup(ProjectResourceId id) {
        rootTreeNode.selectGroup(id);
    }

    /**
     * Receives group state, statistics and value notifications pushed from the gateway.
     */
    protected class GroupStatePushNotificationListener extends FilteredPushNotificationListener {
        public GroupStatePushNotificationListener() {
            // Subscribes to this module's messages of the three group types that receive handles.
            super("com.garvozo.sqlbridge", new String[]{"groupstate", "groupstatistics", "groupvalues"});
        }

        @Override
        protected boolean dispatchOnEDT() {
            // Delivery on the event dispatch thread lets the handlers update Swing components
            // directly.
            return true;
        }

        @Override
        protected void receive(PushNotification notification) {
            try {
                // State messages carry an array of events, which may be null; statistics and value
                // messages each carry one event. Any failure is logged, so one bad message does
                // not stop later ones.
                if (notification.getMessageType().equals("groupstate")) {
                    GroupStateChangeEvent[] events = receiveData(notification);
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("Received %d group state change events.", events == null ? 0 : events.length));
                    }
                    for (int i = 0; events != null && i < events.length; i++) {
                        notifyGroupStateChanged(events[i]);
                    }
                } else if (notification.getMessageType().equals("groupstatistics")) {
                    notifyGroupMetricChanged((GroupMetricsChangeEvent) notification.getMessage());
                } else if (notification.getMessageType().equals("groupvalues")) {
                    notifyGroupValuesChanged((GroupValueChangeEvent) notification.getMessage());
                }
            } catch (Exception e) {
                getLogger().error("Error receiving group state change message.", e);
            }
        }

        @SuppressWarnings("unchecked")
        protected <T> T[] receiveData(PushNotification notification) {
            // An unchecked cast: a wrong payload type surfaces as a ClassCastException where the
            // result is assigned, and receive catches it.
            return (T[]) notification.getMessage();
        }
    }

    /**
     * Tracks which group, and which extra item IDs, the gateway should stream values for, and
     * sends a fresh LiveValueRequest whenever either changes. Pushed values and stop-driven clears
     * are forwarded to every subscribed listener.
     */
    protected class BasicGroupValueManager implements GroupValueManager, GroupStateChangeListener {

        private final List<LiveValueUpdateListener> listeners = new ArrayList<>();

        private int[] extendedIds = null;
        private ProjectResourceId currentId;

        protected void updateCurrentGroup(ProjectResourceId id) {
            // Switching to a different group drops the extended IDs. Passing the same ID keeps
            // them and still sends the request again, which is how a reconnect restores
            // monitoring.
            if (!Objects.equals(currentId, id)) {
                extendedIds = null;
            }
            currentId = id;
            updateService();
        }

        protected void updateService() {
            try {
                // A failed request is logged without the exception and is not retried.
                rpc.setLiveValueMonitor(new LiveValueRequest(currentId, extendedIds));
            } catch (Exception e) {
                log.error("Error updating group's values.");
            }
        }

        protected void publishValues(Map<Integer, QualifiedValue[]> values) {
            if (getLogger().isTraceEnabled()) {
                getLogger().trace(String.format("Value manager publishing %d values to %d listeners.", values.size(), listeners.size()));
            }

            // Each listener receives the whole map on every publish.
            for (LiveValueUpdateListener l : listeners) {
                l.valuesChanged(values);
            }
        }

        protected void clearValues() {
            if (getLogger().isTraceEnabled()) {
                getLogger().trace(String.format("Value manager clearing values on %d listeners.", listeners.size()));
            }

            for (LiveValueUpdateListener l : listeners) {
                l.clearValues();
            }
        }

        @Override
        public void subscribe(LiveValueUpdateListener listener) {
            if (getLogger().isTraceEnabled()) {
                getLogger().info("Registering live value listener");
            }
            listeners.add(listener);
        }

        @Override
        public void setExtendedItemIds(int[] values) {
            // Compared by identity, so a new array with the same contents still sends a new
            // request.
            if (extendedIds != values) {
                extendedIds = values;
                updateService();
            }
        }

        @Override
        public void groupMetricsChanged(GroupMetricsChangeEvent event) {
            //Not used
        }

        @Override
        public void groupStateChanged(GroupStateChangeEvent event) {
            // When the monitored group reports it is no longer running, listeners are cleared so
            // that stale values are not shown.
            if (TypeUtilities.equals(event.getResourceId(), currentId) && !event.getState().isRunning()) {
                clearValues();
            }
        }
    }

    /**
     * Wraps a loaded GroupConfig and holds property edits in the modified set until applyChanges.
     * Each edit recomputes the group's modification state through the hook.
     */
    protected class DesignTimeGroupConfig extends DelayedCommitConfigWrapper<GroupConfig> {
        private final ProjectResourceId resId;

        public DesignTimeGroupConfig(ProjectResourceId resId, GroupConfig target) {
            super(target);
            this.resId = resId;
        }

        public ProjectResourceId getResourceId() {
            return resId;
        }

        @Override
        public void notifyModifiedChanged() {
            notifyGroupModificationChange(resId);
        }

        @Override
        public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
            //Determine if the value has changed in relation to the source value.
            T oldVal = source.getPropertyValue(property);
            // A value equal to the source value unsets the pending edit instead of storing it.
            // Example: changing a property A→B→A leaves no pending edit, so the group can become
            // unmodified again.
            boolean isModified = !TypeUtilities.equals(oldVal, value);

            if (isModified) {
                modified.set(property, value);
            } else {
                modified.unsetProperty(property.getName());
            }

            // The modification state is recomputed after every edit, so the tree and editors track
            // each keystroke-level change.
            if (!notifyGroupModificationChange(resId) && isModified) {
                //We were unsuccessful, so remove this property update.
                modified.unsetProperty(property.getName());
            }
        }
    }

    /**
     * Run the Designer's default import wizard.
     */
    @Override
    public void runGroupImportWizard() {
        // The import wizard receives a GroupIEHandler bound to this hook.
        ExportWizard.runImport(getDesignerContext(), new GroupIEHandler(this));
    }

    /**
     * Runs the group export wizard. The wizard will be provided all currently selected groups.
     */
    @Override
    public void runGroupExportWizard() {

        // Includes unlicensed groups and filters restricted ones with a warning; the wizard opens
        // only when at least one group remains.
        List<GroupConfig> groupConfigs = getSelectedGroupConfigs(false, true);

        if (!groupConfigs.isEmpty()) {
            ExportWizard<GroupConfig> wizard = null;
            // Shows each group's 16-pixel type icon beside its row, which assumes every list value
            // is a GroupConfig.
            ListCellRenderer renderer = new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    setIcon(GroupIconUtil.getIcon(((GroupConfig) value).getTypeKey(), "16"));
                    return this;
                }
            };
            wizard = new ExportWizard<>(getDesignerContext(), groupConfigs, groupConfigs, new GroupIEHandler(this), renderer);
            wizard.setVisible(true);
        }
    }

    @Override
    public void runXmlExport() {
        JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.SAVE_DIALOG, "Xml files", new String[]{"xml"});
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int ret = chooser.showSaveDialog(IgnitionDesigner.getFrame());
        if (ret == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();

            List<GroupConfig> groups = null;
            try {
                groups = getSelectedGroupConfigs(false, true);

                if (!groups.isEmpty()) {
                    String path = f.getAbsolutePath();
                    // Appends ".xml" unless the path already ends with it in any letter case.
                    // Example: "groups" becomes "groups.xml", while "Groups.XML" is kept as is.
                    if (!path.toLowerCase().endsWith(".xml")) {
                        path = path + ".xml";
                    }
                    // Pending edits for every cached group are committed before the export task
                    // starts.
                    commitResources(groupCache.keySet());

                    // The export runs through the progress manager as an asynchronous task.
                    getDesignerContext().getProgressManager().runTask(new XMLExportProgressTask(path, groups));
                }
            } catch (Exception ex) {
                log.error("Error exporting groups to XML.", ex);
                ErrorUtil.showError("Error exporting groups to XML.", ex);
            }
        }
    }

    @Override
    public void runXmlImport() {
        JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.OPEN_DIALOG, "Xml files", new String[]{"xml"});
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int ret = chooser.showOpenDialog(IgnitionDesigner.getFrame());
        if (ret == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();

            // The manager reads from the chosen file's absolute path when the task runs.
            LegacyConfigurationManager mgr = new LegacyConfigurationManager(f.getAbsolutePath());
            try {
                getDesignerContext().getProgressManager().runTask(new XMLImportProgressTask(mgr));
            } catch (Exception ex) {
                getLogger().error("Error importing project.", ex);
                ErrorUtil.showError("Error importing project.", ex);
            }
        }
    }

    /**
     * Writes the given groups to an XML file.
     */
    protected class XMLExportProgressTask implements AsyncClientTask {

        List<GroupConfig> groups;
        private final String path;

        public XMLExportProgressTask(String path, List<GroupConfig> groups) {
            this.path = path;
            this.groups = groups;
        }

        @Override
        public boolean canCancel() {
            return false;
        }

        @Override
        public String getTaskTitle() {
            return "Exporting To XML";
        }

        @Override
        public void run(TaskProgressListener listener) throws Exception {
            XmlConfigSerializer serial = new XmlConfigSerializer();
            // Writes every given group to the path, reporting progress through the listener.
            serial.writeProject(path, groups, listener);
        }
    }

    /**
     * Imports the groups of an XML file into the project.
     */
    protected class XMLImportProgressTask implements AsyncClientTask {

        LegacyConfigurationManager mgr;

        public XMLImportProgressTask(LegacyConfigurationManager mgr) {
            this.mgr = mgr;
        }

        @Override
        public boolean canCancel() {
            return true;
        }

        @Override
        public String getTaskTitle() {
            return "Executing XML Import";
        }

        @Override
        public void run(TaskProgressListener listener) throws Exception {
            listener.setNote("Loading groups from XML file");
            listener.setIndeterminate(true);

            // The whole file is loaded before the first cancel check, so cancelling takes effect
            // only after loading.
            ProjectConfig config = mgr.loadFullConfiguration();

            if (listener.isCanceled()) {
                return;
            }

            // A null configuration imports nothing, and no error is reported.
            if (config != null) {
                List<GroupConfig> groups = config.getGroups();
                listener.setIndeterminate(false);
                listener.setNote("Inserting groups into project");
                listener.setProgressMax(groups.size());

                for (int i = 0; i < groups.size(); i++) {
                    // Cancel is checked before each group, so groups already added stay in the
                    // project.
                    if (listener.isCanceled()) {
                        return;
                    }

                    String newPath = groups.get(i).getPath();
                    // Drops one leading slash or backslash so the path is relative to the module
                    // root. Example: "/Lines/A" becomes "Lines/A".
                    newPath = newPath.substring(newPath.startsWith("/") || newPath.startsWith("\\") ? 1 : 0);
                    // Each group is created through addResource without selecting it, serialized
                    // from the imported config.
                    FSQLDesignerModuleHook.this.addResource(newPath, groups.get(i).getName(), groups.get(i), false, false);
                    listener.setProgress(i);
                }
            }
        }
    }

    /**
     * @return A copy of the resource IDs of the currently selected licensed groups.
     */
    public List<ProjectResourceId> getSelectedGroupResourceIds() {
        // Returns a copy, so callers cannot change the selection state.
        return new ArrayList<>(currentResources);
    }

    /**
     * @param licensedOnly Whether to force only licensed groups to be returned.
     * @return The list of group configs for the currently selected resources.
     */
    protected List<GroupConfig> getSelectedGroupConfigs(boolean licensedOnly, boolean filterExport) {
        // Returns source configs, not pending edits, for licensed and then, unless licensedOnly is
        // set, unlicensed selections. filterExport is passed on as the restricted-resource filter,
        // so a warning can appear once for each list.
        List<GroupConfig> ret = new ArrayList<>();

        if (currentResources != null && !currentResources.isEmpty()) {
            List<DesignTimeGroupConfig> groups = getGroupConfigForResourceIds(currentResources, filterExport);
            for (DesignTimeGroupConfig g : groups) {
                ret.add(g.getSourceObject());
            }
        }
        if (!licensedOnly && !currentUnlicensedResources.isEmpty()) {
            List<DesignTimeGroupConfig> groups = getGroupConfigForResourceIds(currentUnlicensedResources, filterExport);
            for (DesignTimeGroupConfig g : groups) {
                ret.add(g.getSourceObject());
            }
        }

        return ret;
    }

}
