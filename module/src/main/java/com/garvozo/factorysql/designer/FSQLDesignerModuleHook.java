package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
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
import com.garvozo.factorysql.common.rpc.SqlBridgeProtoSerializer;
import com.garvozo.factorysql.common.rpc.SqlBridgeRpc;
import com.garvozo.factorysql.designer.editors.GroupTagEditor;
import com.garvozo.factorysql.designer.model.GroupIEHandler;
import com.garvozo.factorysql.designer.model.InheritedConfigObject;
import com.garvozo.factorysql.designer.model.NotLicensedConfigObject;
import com.garvozo.factorysql.designer.model.actions.GroupAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.baseitems.StandardGroupDescriptor;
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
import com.garvozo.ignition.client.gateway_interface.GatewayConnection;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.client.gateway_interface.PushNotificationListener;
import com.garvozo.ignition.client.script.ClientFileUtilities;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.progress.AsyncClientTask;
import com.garvozo.ignition.client.util.gui.progress.ClientProgressManager;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.ImmutableBytes;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.resourcecollection.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceFilter;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourceListener;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.IgnitionDesigner;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.event.ResourceEditorEvent;
import com.garvozo.ignition.designer.gui.import_export.ExportWizard;
import com.garvozo.ignition.designer.location.Locatable;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.location.LocationRenderingInfo;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.EditActionHandler;
import com.garvozo.ignition.designer.model.SaveContext;
import com.garvozo.ignition.designer.model.menu.JMenuMerge;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import com.garvozo.ignition.designer.project.DesignableProject;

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
import javax.annotation.Nullable;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A central designer module hook for the SQL Bridge module.
 */
public class FSQLDesignerModuleHook extends AbstractDesignerModuleHook implements GroupProjectController, ResourceListener, Locatable {

  /**
   * The root for our logger namespace.
   */
  public static final String LOGGER_ROOT = "sqlbridge";

  /**
   * Our logger to use.
   */
  Logger log = LogManager.getLogger(LOGGER_ROOT + ".DesignerHook");
  
  private static final DesignTimeConfigObject NOT_LICENSED_GROUP = new NotLicensedConfigObject();
  private static final DesignTimeConfigObject INHERITED_GROUP = new InheritedConfigObject();
  
  private final GroupResourceWorkspace.GroupWorkspaceActivationListener workspaceListener;

  /**
   * our menubar merge object.
   */
  private MenuBarMerge menu;

  /**
   * A collection of the installed group add actions.
   */
  private final Map<String, GroupAddAction> groupAddActions = new HashMap<>();
  
  /**
   * Context object for the SDK.
   */
  private DesignerContext context;

  /**
   * For use in managing bound properties for this class.
   */
  private final PropertyChangeSupport changeSupport;

  /**
   * Listener for group state change events.
   */
  private final PushNotificationListener<GroupStateChangeEvent[]> stateChangeListener =
      PushNotificationListener.of("com.garvozo.sqlbridge", "groupstate", events -> {
        if(log.isDebugEnabled())
          log.debug(String.format("Received %d group state change events.", events == null ? 0 : events.length));

        for(int i=0; events != null && i < events.length; i++) {
          notifyGroupStateChanged(events[i]);
        }
      });

  /**
   * Listener for group metrics.
   */
  protected final PushNotificationListener<GroupMetricsChangeEvent> metricsChangeListener =
      PushNotificationListener.of("com.garvozo.sqlbridge", "groupstatistics", this::notifyGroupMetricChanged);

  /**
   * Listener for group value updates
   */
  protected final PushNotificationListener<GroupValueChangeEvent> valuesChangeListener =
      PushNotificationListener.of("com.garvozo.sqlbridge", "groupvalues", this::notifyGroupValuesChanged);

  private PropertyChangeListener sessionValidListener;

  /**
   * A cache of all Group objects currently modified/loaded for the project.
   */
  private final Map<ResourceId, DesignTimeGroupConfig> groupCache;

  /**
   * The root group controller object.
   */
  private final RootGroupController rootGroupController;

  /**
   * Indicates which listeners care about which groups.
   */
  private final Map<ResourceId, List<GroupStateChangeListener>> groupStateListeners;

  /**
   * The root navigation tree node for the Project Browser.
   */
  private RootTreeNode rootTreeNode;

  /**
   * The main Group Resource workspace editor.
   */
  private GroupResourceWorkspace workspace;

  /**
   * Our group tag editor
   */
  private GroupTagEditor tagEditor;

  /**
   * A reference to our currently active gateway rpc object.
   */
  protected SqlBridgeRpc rpc;
  
  /**
   * The manger for live values
   */
  protected BasicGroupValueManager valueManager;

  /**
   * The master tracking object for our current license state for known groups.
   */
  protected SqlBridgeLicense currentLicense;

  /**
   * Tracks our current resource selection.
   */
  private List<ResourceId> currentResources = new ArrayList<>();

  /**
   * Tracks un-licensed resource selection.
   */
  private List<ResourceId> currentUnlicensedResources = new ArrayList<>();

  /**
   * Flag to signal that a save is up in the stack; This is used to filter changes initiated by this instance.
   */
  private boolean isLocalSave = false;

  /**
   * Our change set - a collection of currently modified groups yet to be saved.
   */
  private List<ResourceId> currentChangeSet = new ArrayList<>();
  
  /**
   * Stores the currently selected group config object.
   */
  private DesignTimeConfigObject currentGroup;
  
  /**
   * Desired group id to monitor stats for.
   */
  ResourceId currentMonitoredGroupId;

  // --------------------------------------------- CONSTRUCTOR METHODS ---------------------------------------------

  static {
    // Register our resource bundles.
    BundleUtil.get().addBundle("fsql", FSQLDesignerModuleHook.class, "fsql_designer");
    BundleUtil.get().addBundle("fsql", CommonGroupProperties.class.getClassLoader(), "fsql_common");
  }

  /**
   * Constructor.
   */
  public FSQLDesignerModuleHook() {
    rootGroupController = new RootGroupController(this);
    groupCache = Collections.synchronizedMap(new HashMap<>());
    changeSupport = new PropertyChangeSupport(this);
    groupStateListeners = new HashMap<>();
    rpc = GatewayConnection.getRpcInterface(SqlBridgeProtoSerializer.get(), "com.garvozo.sqlbridge", SqlBridgeRpc.class, 120000);
    
    valueManager = new BasicGroupValueManager() {
      public GroupStateChangeListener.CatchAllType getCatchAllType() {
        return GroupStateChangeListener.CatchAllType.AllSelectedGroups;
      }
    };

    this.workspaceListener = new GroupResourceWorkspace.GroupWorkspaceActivationListener() {
      @Override
      public void onActivation() {
        postOpenResourcesEvent();
      }
  
      @Override
      public void onDeactivation() {
        postCloseResourcesEvent();
      }
    };
    
    addGroupStateListener(GroupStateChangeListener.CatchAllResourceKey, valueManager);
  }

  // --------------------------------------------- GENERAL DESIGNER METHODS ---------------------------------------------

  @Override
  public String getResourceCategoryKey(ResourceId resource) {
    if (ModuleMeta.RESOURCE_TYPE.equals(resource.getResourceType()))
      return "fsql.navtree.rootnode.name";
    return super.getResourceCategoryKey(resource);
  }

  /**
   * Provides a path-based way for modules to label their path root
   */
  public String getResourceDisplayName(ResourcePath resourcePath) {
    if (resourcePath.getResourceType().equals(ModuleMeta.RESOURCE_TYPE) && resourcePath.isResourceTypeFolder()) {
      return BundleUtil.i18n("fsql.navtree.rootnode.name");
    }
    return null;
  }

  @Nullable
  public Icon getModuleIcon() {
    return NavTreeIcon.createIcon("nav/transaction-groups.png");
  }

  @Nullable
  @Override
  public Icon getResourceIcon(ResourcePath resourcePath) {
    if (resourcePath.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
      if (resourcePath.isResourceTypeFolder()) {
        return NavTreeIcon.createIcon("nav/transaction-groups.png");
      } else {
        StandardGroupDescriptor gd = new StandardGroupDescriptor();
        return gd.getIcon(ImageDescription.Plain_16);
      }
    }
    return null;
  }

  @Override
  public void updateLocationRenderer(@Nonnull LocationRenderingInfo builder, @Nonnull Location location) {
    builder.addPathElement(location.get("function"));
    builder.addPathElement(location.get("property"));
  }

  @Override
  public void locate(Location location) {
    workspace.locate(location);
  }

  protected Logger getLogger() {
    return log;
  }

  /**
   * Safe access to our active license. If for some reason the license object has not been instantiated, one will be created.
   *
   * @return The currently active license, or a new license with invalid data.
   */
  protected SqlBridgeLicense getCurrentLicense() {
    if (currentLicense == null)
      currentLicense = new SqlBridgeLicense(null);

    return currentLicense;
  }

  /**
   * Sets a new license instance. If the value has changed, appropriate listeners will be notified.
   *
   * @param value The new license object.
   */
  protected void setCurrentLicense(SqlBridgeLicense value) {
    if (!TypeUtilities.equals(currentLicense, value)) {
      currentLicense = value;
      refreshGroupAddActions();
    }
  }

  /**
   * Starts up the designer side of the module.
   *
   * @param context The context object for the designer.
   */
  @Override
  public void startup(DesignerContext context, LicenseState activationState) throws Exception {
    this.context = context;
    currentLicense = new SqlBridgeLicense(activationState.getModuleLicense());
    
    GroupTypeRegistry.reset();

    // Setup our tag edit panel.
    tagEditor = new GroupTagEditor(this);
    workspace = new GroupResourceWorkspace(this, tagEditor);
    workspace.updateLicense(currentLicense);
    workspace.addActivationListener(workspaceListener);
    context.registerResourceWorkspace(workspace);


    // add our notification listeners
    GatewayConnectionManager.getInstance().addPushNotificationListener(stateChangeListener, SerializationUtils::deserialize);
    GatewayConnectionManager.getInstance().addPushNotificationListener(metricsChangeListener, SerializationUtils::deserialize);
    GatewayConnectionManager.getInstance().addPushNotificationListener(valuesChangeListener, SerializationUtils::deserialize);

    // now create our navigation nodes
    rootTreeNode = new RootTreeNode(this);
    context.getProjectBrowserRoot().addChild(rootTreeNode);
    initMenubar();

    // Now register as a resource listener
    context.getProject().addResourceListener(this);

    rpc.startWatchingGroupStates();

    setCurrentGroupConfig(null);
    
    context.registerSearchProvider(new GroupSearchProvider(this));

    sessionValidListener = evt -> {
      if (GatewayConnectionManager.getInstance().isConnectionUp() && GatewayConnectionManager.getInstance().isSessionValid()) {
        setCurrentMonitoredGroupId(currentMonitoredGroupId);
      }
    };
    GatewayConnectionManager.getInstance().addPropertyChangeListener("sessionValid", sessionValidListener);

    if(context.getModule("com.garvozo.eventstream") != null) {
      EventStreamInstaller.registerHandler(context);
    }
  }

  /**
   * Removes the listeners registered at startup.
   */
  @Override
  public void shutdown() {
    GatewayConnectionManager.getInstance().removePushNotificationListener(stateChangeListener);
    GatewayConnectionManager.getInstance().removePushNotificationListener(metricsChangeListener);
    GatewayConnectionManager.getInstance().removePushNotificationListener(valuesChangeListener);
    context.getProject().removeResourceListener(this);
    workspace.removeActivationListener(workspaceListener);
    GatewayConnectionManager.getInstance().removePropertyChangeListener("sessionValid", sessionValidListener);
  }

  /**
   * A getter for the designer context object for the Designer framework.
   *
   * @return The designer context object.
   */
  @Override
  public DesignerContext getDesignerContext() {
    return context;
  }

  /**
   * A getter for the EditActionHandler
   */
  @Override
  public EditActionHandler getEditActionHandler() {
    return workspace.getEditActionHandler();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GroupValueManager getLiveValueManager() {
    return valueManager;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigObject getConfigObjectForResourceId(ResourceId resId) {
    return getGroupConfigForResourceId(resId);
  }

  /**
   * Creates and/or retrieves a collection of group config loaders from a collection of project resource ids.
   * This method will return one config object per resource id - if an id isn't a FSQL resource or if group was not found, it will be skipped in the result set. Since an id may point to a folder object
   * the result set may be larger than the requested collection. If an id points to a folder reference, all configs in that folder path and all subfolders will be returned. Note the order of the
   * returned items is not stable.
   *
   * @param resourceIds The set of resource ids to convert to group config objects.
   * @param filterProtected If true, protected resources are filtered from the result set and a warning is shown. Otherwise, protected or hidden resources will be returned.
   * @return A collection of group config objects.
   */
  protected List<DesignTimeGroupConfig> getGroupConfigForResourceIds(Collection<ResourceId> resourceIds, boolean filterProtected) {
    if (resourceIds == null)
      return Collections.emptyList();

    List<DesignTimeGroupConfig> retVal = new ArrayList<>();
    Resource r;
    boolean groupFiltered = false;
    for (ResourceId id : resourceIds) {
      r = getDesignerContext().getProject().getResource(id).orElse(null);
      if (filterProtected && (r == null || r.isRestricted())) {
        if (filterProtected && r != null) {
          groupFiltered = r.isRestricted();
        }
        continue;
      }

      DesignTimeGroupConfig o = groupCache.get(id);
      if (o == null) {
        List<DesignTimeGroupConfig> subGroups = getGroupConfigForResource(r);
        if (subGroups != null && !subGroups.isEmpty())
          retVal.addAll(subGroups);
      } else {
        retVal.add(o);
      }
    }

    if (groupFiltered) {
      ErrorUtil.showWarning(BundleUtil.i18n("Permissions.CantExportProtected"));
    }

    return retVal;
  }

  /**
   * Returns the group config object for a specified project resource object. If this resource is a folder, this method will return all subsequent groups in this folder path and any subfolders.
   *
   * @param r The project resource object.
   * @return A list containing the appropriate groups for the provided resource object. If the resource cannot be converted into a group config element, the list may be empty.
   */
  protected List<DesignTimeGroupConfig> getGroupConfigForResource(Resource r) {
    List<DesignTimeGroupConfig> retVal = new ArrayList<>();
    if (r == null || r.isFolder()) {
      ResourcePath path = r == null ? ModuleMeta.RESOURCE_TYPE.rootPath() : r.getResourcePath();
      Collection<Resource> subResources = (Collection<Resource>)getDesignerContext().getProject().browse(path).orElse(Collections.emptyList());
      List<DesignTimeGroupConfig> temp;
      for (Resource r2 : subResources) {
        temp = getGroupConfigForResource(r2);
        if (temp != null && !temp.isEmpty())
          retVal.addAll(temp);
      }
    } else if (r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
      DesignTimeGroupConfig temp = groupCache.get(r.getResourceId());
      if (temp == null) {
        temp = loadGroupConfigForProjectResource(r);
      }

      if (temp != null)
        retVal.add(temp);
    }

    return retVal;
  }

  /**
   * Loads a group into the group cache based on the provided resource object and returns it.
   *
   * @param r The resource object to analyze.
   * @return The corresponding group caching object, or null if one wasn't found.
   */
  private DesignTimeGroupConfig loadGroupConfigForProjectResource(Resource r) {
    DesignTimeGroupConfig ret = null;
    try {
      GroupConfig groupConfig = context.<GroupConfig>deserialize(r.getData().orElse(ImmutableBytes.EMPTY).getBytes(), log);
      groupConfig.setName(r.getResourceName());
      groupConfig.setPath(r.getResourcePath().getParent().getPath().toString());
      ret = new DesignTimeGroupConfig(r.getResourceId(), groupConfig);
      groupCache.put(r.getResourceId(), ret);
    }
    catch (SerializationException ex) {
      log.error("Error deserializing group.", ex);
    }

    return ret;
  }

  /**
   * Returns the design-time group config for a specified resource is, or null if one doesn't exist.
   *
   * @param resId The ID for the group resource to retrieve.
   * @return The cached or loaded group config object, or null if one wasn't found.
   */
  protected DesignTimeGroupConfig getGroupConfigForResourceId(ResourceId resId) {
    synchronized (groupCache) {
      DesignTimeGroupConfig ret = groupCache.get(resId);
      if (ret == null) {
        Resource r = getDesignerContext().getProject().getResource(resId).orElse(null);
        if (r == null || !r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE))
          return null;

        ret = loadGroupConfigForProjectResource(r);
      }

      return ret;
    }
  }

  /**
   * Returns a collection of all group resource id's of the project, caching the groups not loaded yet.
   *
   * @return A collection of group resource ids.
   */
  public List<ResourceId> getAllGroupResourceIds() {
    List<ResourceId> ret;
    getGroupConfigForResource(null);
    synchronized (groupCache) {
      ret = new ArrayList<>(groupCache.keySet());
    }

    return ret;
  }

  /**
   * Sets the current selected group config object and fires the appropriate property change events.
   *  @param config The new object to select, or null to select no object.
   *
   */
  protected void setCurrentGroupConfig(DesignTimeConfigObject config) {
    if (currentGroup != config) {
      // Clear out any selected items on the current group config.
      updateSelectedItems(null);
      changeSupport.firePropertyChange("preSelectionChanged", false, true);

      // Now set up the group controller object.
      currentGroup = config;
      rootGroupController.setConfigTarget(config);

      // fire our property change event
      EventQueue.invokeLater(() -> changeSupport.firePropertyChange("selectionChanged", false, true));
    }
  }

  /**
   * Gets the active config object.
   */
  @Override
  public ConfigObject getSelectedGroup() {
    return currentGroup;
  }

  /**
   * Sets the active group id to retrieve statistics and live values for.
   *
   * @param id The new group resource id to monitor.
   */
  protected void setCurrentMonitoredGroupId(ResourceId id) {
    currentMonitoredGroupId = id;
    
    try {
      valueManager.updateCurrentGroup(id);
      rpc.setStatsMonitoredGroups(id != null ? List.of(id) : List.of());
    }
    catch (Exception e) {
      ErrorUtil.showError(e);
    }
  }

  /**
   * Gets the main group editor controller.
   *
   * @return The main group editor controller.
   */
  @Override
  public GroupConfigController getGroupController() {
    return rootGroupController;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void configureSerializer(XMLSerializer serializer) { 
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void configureDeserializer(XMLDeserializer deserializer) {
  }

  /**
   * Initializes modules menus, and various menu items
   */
  protected void initMenubar() {
    menu = new MenuBarMerge("fsql");

    // file menu
    JMenuMerge file = new JMenuMerge("file");

    JMenuMerge fileNew = new JMenuMerge("new");
    for (GroupTypeDescriptor desc : GroupTypeRegistry.getInstance().getTypes()) {
      GroupAddAction act = new GroupAddAction(this, rootTreeNode, desc);
      fileNew.add(20001, act);
      groupAddActions.put(desc.getTypeId(), act);
    }

    // update it's license statuses.
    refreshGroupAddActions();

    file.add(0, fileNew);

    menu.add(Integer.MIN_VALUE, file);
  }

  @Override
  public MenuBarMerge getModuleMenu() {
    return menu;
  }

  /**
   * Updates the state of all group add menubar actions to reflect the current state of the license object.
   */
  protected void refreshGroupAddActions() {
    SqlBridgeLicense lic = getCurrentLicense();
    for (Map.Entry<String, GroupAddAction> e : groupAddActions.entrySet()) {
      e.getValue().setEnabled(lic.isGroupLicensed(e.getKey()));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void notifyActivationStateChanged(LicenseState activationState) {
    setCurrentLicense(new SqlBridgeLicense(activationState.getModuleLicense()));
  }

  /**
   * Fired before save occurs on resource objects.
   *
   * @param save A save/commit context object.
   */
  @Override
  public void notifyProjectSaveStart(SaveContext save) {
    commitResources(groupCache.keySet());
  }
  
  /**
   * Updates a collection of group resources with their backing resource in the project.  If an id is passed that doesn't match a valid group in the cached group collection, 
   * it will be silently ignored.
   * 
   * @param ids A collection of resource ids to commit.
   */
  @Override
  public void commitResources(Collection<ResourceId> ids) {
    for (ResourceId resId : ids) {
      DesignTimeGroupConfig grp = groupCache.get(resId);
      DesignableProject project = context.getProject();
      if (grp != null && grp.hasChanges()) {
        try {
          // Set our flag and apply the changes on the EDT (directly when called on it: copy, cut, rename).
          isLocalSave = true;
          if (EventQueue.isDispatchThread())
            grp.applyChanges();
          else
            EventQueue.invokeAndWait(grp::applyChanges);

          // Now save the object.
          byte[] data = getSerializedData(grp.getSourceObject());
          project.createOrModify(resId.getResourcePath(), builder -> builder.putData(data));
        }
        catch (Exception ex) {
          log.error("Error modifying group resource.", ex);
        }
        finally {
          isLocalSave = false;
        }
      }
    }

    // refresh the controller's bindings
    EventQueue.invokeLater(rootGroupController::refreshBindings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void notifyProjectSaveDone() {
    if (!currentChangeSet.isEmpty()) {
      // we need to take a snapshot here since the modification events destroy this list.
      ResourceId[] toNotify = currentChangeSet.toArray(new ResourceId[0]);
      EventQueue.invokeLater(() -> {
        for (ResourceId id : toNotify) {
          notifyGroupModificationChange(id);
        }
      });
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(name, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(name, listener);
  }

  /**
   * Gets called when a new selection is made to the group navigation tree. Handles creation
   * of the appropriate controller and editor to support the selection.
   *
   */
  @Override
  public void setSelectedResources(Set<ResourceId> projectResources) {
    // we get called quite often with nothing, so only initialize if have an explicit call or cleanup required.
    if ((projectResources == null || projectResources.isEmpty()) && currentResources.isEmpty() && currentUnlicensedResources.isEmpty()) {
      return;
    }

    // the resources which are currently retained within our main editor.
    List<DesignTimeGroupConfig> licensedGroups = new ArrayList<>();
    boolean singleGroupSelected = false;

    // a collection of currently selected resources. May be a folder, individual or multiple resource objects.
    Set<ResourceId> currentGroupResources = new HashSet<>();
    Set<ResourceId> currentULResources = new HashSet<>();

    // generate a collection of all known items within the selected resource set, partitioned into licensed and non-licensed lists.
    List<DesignTimeGroupConfig> groups = getGroupConfigForResourceIds(projectResources, false);

    for (DesignTimeGroupConfig g : groups) {
      if (getCurrentLicense().isGroupLicensed(g.getTypeKey())) {
        currentGroupResources.add(g.getResourceId());
        licensedGroups.add(g);
      } else {
        currentULResources.add(g.getResourceId());
      }
    }

    // compute the "magic" selection - should we show a single group (true), multiselect or "folder-like" actions (false)
    singleGroupSelected = projectResources != null && projectResources.size() == 1 && projectResources.equals(currentGroupResources);

    // make sure we have no editors hanging open
    postCloseResourcesEvent();

    // now determine from the current selection what needs to be selected. Note that if we're single-selecting, we still fall under multi-selection here.
    currentResources.clear();
    currentResources.addAll(currentGroupResources);
    currentUnlicensedResources.clear();
    currentUnlicensedResources.addAll(currentULResources);

    postOpenResourcesEvent();
    
    if (licensedGroups.isEmpty()) {

      // we have no groups - restore our "not licensed" view if need it, or clear the selection otherwise.
      setCurrentGroupConfig(currentUnlicensedResources.isEmpty() ? null : NOT_LICENSED_GROUP);
      UndoManager.getInstance().setSelectedContext(null);
    } 
    else {
      // show an editor depending on how big the selection was.
      DesignTimeConfigObject designObject;
      Object selectedContext;
      if (licensedGroups.size() <= 1 && singleGroupSelected) {
        if(context.getProject().isInherited(licensedGroups.get(0).getResourceId().getResourcePath())) {
          designObject = INHERITED_GROUP;
          selectedContext = null;
        }
        else {
          designObject = licensedGroups.get(0);
          selectedContext = designObject;
        }
      }
      else {
        // create a multi-select wrapper object
        MultiselectConfigObject cf = new MultiselectConfigObject(licensedGroups, false);
        designObject = new DesignTimeConfigWrapper(cf);
        selectedContext = designObject;
      }

      setCurrentGroupConfig(designObject);

      UndoManager.getInstance().setSelectedContext(selectedContext);
    }

    // now let's set it so we only monitor group stats for the current group.
    setCurrentMonitoredGroupId(singleGroupSelected ? currentResources.get(0) : null);
  }

  private void postCloseResourcesEvent() {
    Stream.concat(currentResources.stream(), currentUnlicensedResources.stream())
        .forEach(r -> context.getUIEventBus().post(ResourceEditorEvent.closed(r.getResourcePath())));
  }

  private void postOpenResourcesEvent() {
    Stream.concat(currentResources.stream(), currentUnlicensedResources.stream())
        .forEach(r -> context.getUIEventBus().post(ResourceEditorEvent.opened(r.getResourcePath())));
  }

  /**
   * Adds a resource to the project and selects it.
   *
   * @param path         The relative path to the resource to add.
   * @param resourceName The name of the resource to add.
   * @param dataObject   The serializable object to populate the resource data.
   */
  @Override
  public void addResource(String path, String resourceName, Serializable dataObject) {
    addResource(path, resourceName, dataObject, true, false);
  }

  /**
   * Adds a folder to the project tree.
   *
   * @param path       The relative path to the group to add.
   * @param folderName The name of the folder.
   */
  @Override
  public void addFolder(String path, String folderName) {
    addResource(path, folderName, null, false, true);
  }

  /**
   * Adds a new resource to the project.
   *
   * @param path           The resource path to the object to add. May be an empty or null string.
   * @param resourceName   The name of the resource to add.
   * @param dataObject     The serializable data object to add - for groups it should be a group config or tag class.
   * @param selectAfterAdd If true, the resource will be selected in the nav tree after creation. If false, it won't be selected.
   * @param folder           If true, this will be treated as a folder, i.e. no data object.
   */
  public void addResource(String path, String resourceName, Serializable dataObject, boolean selectAfterAdd, boolean folder) {
    try {
      // if the path is null, use the currently selected folder node.
      if (path == null) {
        GroupFolderNode currentFolder = GroupUtil.getSelectedFolderNode(rootTreeNode);
        path = currentFolder == null ? null : currentFolder.getResourcePath().getFolderPath();
      }

      // Now add the group.
      ResourcePath resourcePath = ModuleMeta.RESOURCE_TYPE.subPath(path).getChild(resourceName);
      Resource resource = context.getProject().createResourceSafe(resourcePath, builder -> {
        builder.setApplicationScope(1);
        
        if(folder) {
          builder.setFolder(true);
        }
        
        if(dataObject != null) {
          try {
            builder.putData(getSerializedData(dataObject));
          } catch(Exception e) {
            log.error("Unable to serialize data.", e);
          }
        }
      });

      // Now do we want to select the resource?
      if (selectAfterAdd && resource.isFolder()) {
        rootTreeNode.selectChild(resource.getResourcePath());
      }
      else if (selectAfterAdd) {
        rootTreeNode.selectGroup(resource.getResourceId());
      }
    }
    catch (Exception e) {
      log.error("Error adding new project resource.", e);
    }
  }

  /**
   * Deletes a resource object from the project tree.
   *
   * @param resId The ID of the resource to delete.
   */
  @Override
  public void deleteResource(ResourceId resId) {
    try {
      context.getProject().deleteResource(resId);
      groupCache.remove(resId);
    }
    catch (Exception e) {
      log.error("Error deleting resource.", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isResourceModified(ResourceId id) {
    if (context.getProject().isLocal(id.getResourcePath())) {
      return context.getProject().isChanged(id.getResourcePath());
    }
    else {
      DesignTimeGroupConfig c = getGroupConfigForResourceId(id);
      return c != null && c.isModified();
    }
  }

  /**
   * Serializes the provided object to a byte array that can be set as the resource data of a group project object.
   *
   * @param object the object to serialize
   * @return a byte array representing a Group object.
   * @throws Exception thrown if serialization fails or context is unavailable.
   */
  protected byte[] getSerializedData(Serializable object) throws Exception {
    XMLSerializer s = context.createSerializer();
    s.addObject(object);
    return s.serializeAndGZip();
  }

  /**
   * Fired after resources are created.
   *
   * @param resources The collection of created resources.
   */
  public void resourcesCreated(String projectName, List<ChangeOperation.CreateResourceOperation> resources) {
    resources.forEach(op -> {
      ResourceId resourceId = op.getResourceId();
      groupCache.remove(resourceId);
      
      // only add to modified groups if we didn't add locally.
      boolean addingResourceExternally = !currentResources.contains(resourceId) && !currentChangeSet.contains(resourceId);
      
      // Now add to our changeset as well so we can fire modification events.
      if(addingResourceExternally)
        currentChangeSet.add(resourceId);
    });

    // uncache and rebind any current resources, re-selecting what is selected by then.
    EventQueue.invokeLater(() -> setSelectedResources(new HashSet<>(getSelectedGroupResourceIds())));
  }

  /**
   * Fired after resources are modified.
   *
   * @param resources The collection of modified resources.
   */
  public void resourcesModified(String projectName, List<ChangeOperation.ModifyResourceOperation> resources) {
    resources.forEach(op -> {
      ResourceId id = op.getResourceId();
      if (TypeUtilities.equals(id.getResourceType().moduleId(), "com.garvozo.sqlbridge")) {
        Resource r = op.getResource();

        // If we have a local save, only update the modification state.
        if (isLocalSave) {
          notifyGroupModificationChange(id);
        } else {
          groupCache.remove(r.getResourceId());

          if (r.isFolder()) {
            currentResources.remove(r.getResourceId());
          } else {
            loadGroupConfigForProjectResource(r);
          }
          notifyGroupModificationChange(id);
        }
      }
    });

    // re-select anything selected by then.
    EventQueue.invokeLater(() -> setSelectedResources(new HashSet<>(getSelectedGroupResourceIds())));
  }

  /**
   * Fired after resources are deleted.
   *
   * @param signatures The collection of deleted resources.
   */
  public void resourcesDeleted(String projectName, List<ChangeOperation.DeleteResourceOperation> signatures) {
    signatures.forEach(op -> {
      ResourceId id = op.getResourceId();
      if (TypeUtilities.equals(id.getResourceType().moduleId(), "com.garvozo.sqlbridge")) {
        groupCache.remove(id);

        // Clear the selection at this point.
        EventQueue.invokeLater(() -> setSelectedResources(Collections.emptySet()));
      }
    });
  }

  /**
   * This method tells the project framework which resource types this module wants to listen to.
   */
  @Nonnull
  @Override
  public ResourceFilter getResourceFilter() {
    return ResourceFilter.newBuilder().addResourceType(ModuleMeta.RESOURCE_TYPE).build();
  }

  /**
   * Utility method, adds or removes the provided resource ID to our group changeset and fires appropriate events.
   *
   * @param id The group ID to affect the change set on
   * @return A flag indicating if the no-modification state lock could be obtained.
   */
  protected boolean notifyGroupModificationChange(ResourceId id) {
    boolean modified = isResourceModified(id);
    boolean send = false;
    boolean lockObtained = true;

    if (modified) {
      if (!currentChangeSet.contains(id)) {
        currentChangeSet.add(id);
        send = true;
      }
    }
    else {
      send = currentChangeSet.remove(id);
    }

    if (send) {
      // Notify the navigation tree.
      rootTreeNode.groupModifiedChanged(id, modified);

      // Notify the workspace.
      if (currentGroup instanceof DesignTimeGroupConfig && Objects.equals(((DesignTimeGroupConfig) currentGroup).getResourceId(), id)) {
        rootGroupController.notifyGroupModificationChanged(modified);
      }
    }

    return lockObtained;
  }

  @Override
  public void toggleGroupPause() {
    if (!currentResources.isEmpty()) {
      try {
        rpc.toggleGroupsPaused(currentResources);
      }
      catch (Exception e) {
        ErrorUtil.showError(e);
      }
    }
  }

  @Override
  public void restartGroup() {
    if (!currentResources.isEmpty()) {
      try {
        rpc.restartGroups(currentResources);
      }
      catch (Exception e) {
        ErrorUtil.showError(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeToItem(String itemName, Object value) {
    try {
      if (currentResources.size() != 1) {
        throw new Exception("Invalid group selection.");
      }

      rpc.writeToItem(currentResources.get(0), itemName, new BasicQualifiedValue(value));
    } catch(Exception e) {
      ErrorUtil.showError("An error occurred writing to the specified item. " + (e.getCause() == null ? "" : e.getCause().getMessage()), "Error Writing to Item", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSelectedItems(List<ItemConfig> items) {
    workspace.updateSelectedItems(items);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void editSelectedItems() {
    workspace.editSelectedItems();
  }

  @Override
  public void addGroupStateListener(ResourceId id, GroupStateChangeListener listener) {
    synchronized (groupStateListeners) {
      List<GroupStateChangeListener> l = groupStateListeners.computeIfAbsent(id, k -> new ArrayList<>());

      l.add(listener);
    }
  }

  @Override
  public void removeGroupStateListener(ResourceId id, GroupStateChangeListener listener) {
    synchronized (groupStateListeners) {
      List<GroupStateChangeListener> l = groupStateListeners.get(id);
      if (l != null) {
        l.remove(listener);

        if (l.isEmpty())
          groupStateListeners.remove(id);
      }
    }
  }

  /**
   * Handles group state change notifications from the server. We use this to track current group state, plus it affects any editors which may be present.
   *
   * @param event The update event to handle
   */
  protected void notifyGroupStateChanged(GroupStateChangeEvent event) {
    if (event == null) {
      log.warn("Null group state event received.");
      return;
    }

    List<GroupStateChangeListener> toNotify = new ArrayList<>();
    
    // First we need to build our collection of listeners.
    synchronized (groupStateListeners) {
      ResourceId id = event.getResourceId();
      List<GroupStateChangeListener> list = groupStateListeners.get(id);

      if (list != null && !list.isEmpty())
        toNotify.addAll(list);

      list = groupStateListeners.get(GroupStateChangeListener.CatchAllResourceKey);
      if (list != null) {
        list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllGroups.equals(l.getCatchAllType())).forEachOrdered(toNotify::add);
        if (TypeUtilities.equals(currentMonitoredGroupId, id)) {
          // matching group, fire off change events to any interested catch-all listeners.
          list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllSelectedGroups.equals(l.getCatchAllType())).forEachOrdered(toNotify::add);

        }
      }
    }

    // now notify them - no need for a group-state notification on the group itself.
    if (!toNotify.isEmpty()) {
      for (GroupStateChangeListener l : toNotify) {
        l.groupStateChanged(event);
      }
    }

    // Notify the navigation tree that we need to update this resource.
    rootTreeNode.groupStateChanged(event);
  }

  /**
   * Pushes notification of updated metrics to each listener who is currently interested in this group, this can include global listeners as well.
   * @param event The update event to handle.
   */
  protected void notifyGroupMetricChanged(GroupMetricsChangeEvent event) {
    // First we need to build our collection of listeners.
    synchronized (groupStateListeners) {
      ResourceId id = event.getResourceId();
      List<GroupStateChangeListener> list = groupStateListeners.get(id);

      if (list != null) {
        for (GroupStateChangeListener l : list) {
          l.groupMetricsChanged(event);
        }
      }

      list = groupStateListeners.get(GroupStateChangeListener.CatchAllResourceKey);
      if (list != null && TypeUtilities.equals(currentMonitoredGroupId, id)) {
        list = list.stream().filter(l -> GroupStateChangeListener.CatchAllType.AllSelectedGroups.equals(l.getCatchAllType())).collect(Collectors.toList());
        for (GroupStateChangeListener l : list) {
          l.groupMetricsChanged(event);
        }
      }
    }
  }
  
  /**
   * Pushes updated group values to the live value manager.
   *
   * @param event The GroupValueChangeEvent to process
   */
  protected void notifyGroupValuesChanged(GroupValueChangeEvent event) {
    Map<Integer, QualifiedValue[]> values = event.getValues();
    if (values != null) {
      
      valueManager.publishValues(values);
    }
  }
  
  //------------------------------------------------------- REBINDING -------------------------------------------------------
  
  /**
   * Forces all bound items in the current group config panel to refresh.
   */
  @Override
  public void refreshBindings() {
    EventQueue.invokeLater(rootGroupController::fireGlobalChangeEvent);
  }

  /**
   * Selects the given group in the navigation tree.
   */
  public void selectGroup(ResourceId id) {
    rootTreeNode.selectGroup(id);
  }
  
  /**
   * Gets a list of our selected group resources, filtered by license.
   *
   * @return A list of group resources.
   */
  public List<ResourceId> getSelectedGroupResourceIds() {
    return new ArrayList<>(currentResources);
  }
  
  /**
   * Returns a collection of group config objects for our currently selected resources.
   * 
   * @param licensedOnly If true, only licensed groups will be returned.
   * @param filterExport If true, any groups which are marked as protected will be filtered out.
   * @return A collection of group config objects.
   */
  protected List<GroupConfig> getSelectedGroupConfigs(boolean licensedOnly, boolean filterExport) {
    List<GroupConfig> ret = new ArrayList<>();
    List<DesignTimeGroupConfig> groups;
    
    // add the licensed groups
    if (currentResources != null && !currentResources.isEmpty()) {
      groups = getGroupConfigForResourceIds(currentResources, filterExport);
      for (DesignTimeGroupConfig g : groups) {
        ret.add(g.getSourceObject());
      }
    }

    
    if (!licensedOnly && !currentUnlicensedResources.isEmpty()) {
      groups = getGroupConfigForResourceIds(currentUnlicensedResources, filterExport);
      for (DesignTimeGroupConfig g : groups) {
        ret.add(g.getSourceObject());
      }
    }
    
    return ret;
  }
  
  /**
   * Runs the group export wizard.
   */
  @Override
  public void runGroupExportWizard() {
    commitResources(groupCache.keySet());
    List<GroupConfig> groupConfigs = getSelectedGroupConfigs(false, true);
    if (!groupConfigs.isEmpty()) {
      ExportWizard<GroupConfig> wizard = null;
      ListCellRenderer renderer = new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
          setIcon(GroupIconUtil.getIcon(((GroupConfig)value).getTypeKey(), "16"));
          return this;
        }
      };

      wizard = new ExportWizard<GroupConfig>(getDesignerContext(), groupConfigs, groupConfigs, new GroupIEHandler(this), renderer);

      // Now show the wizard.
      wizard.setVisible(true);
    }
  }

  /**
   * A class to aggregate and manage interested live-value listeners.
   *
   */
  protected class BasicGroupValueManager implements GroupValueManager, GroupStateChangeListener {
    /**
     * A list of all currently subscribed listeners. Appropriate value update events will be issued to all listeners on this list.
     */
    private final List<LiveValueUpdateListener> listeners = new ArrayList<>();

    /**
     * A list of all extended data items for watching.
     */
    private int[] extendedIds = null;
    private ResourceId currentId;

    protected void updateCurrentGroup(ResourceId id) {
      if (!Objects.equals(currentId, id))
        extendedIds = null;

      currentId = id;
      updateService();
    }
    
    /**
     * Sends the current live value request to the gateway.
     */
    protected void updateService() {
      try {
        rpc.setLiveValueMonitor(new LiveValueRequest(currentId, extendedIds));
      }
      catch (Exception e) {
        log.error("Error updating group's values.", e);
      }
    }

    /**
     * Pushes update notifications to all currently subscribed listeners, if any.
     *
     * @param values The new live values for the currently selected item.
     */
    protected void publishValues(Map<Integer, QualifiedValue[]> values) {
      if (getLogger().isTraceEnabled())
        getLogger().trace(String.format("Value manager publishing %d values to %d listeners.", values.size(), listeners.size()));

      for (LiveValueUpdateListener l : listeners) {
        l.valuesChanged(values);
      }
    }

    /**
     * Called when the group stops so that we can clear out any values.
     */
    protected void clearValues() {
      if (getLogger().isTraceEnabled())
        getLogger().trace(String.format("Value manager clearing values on %d listeners.", listeners.size()));
      
      for (LiveValueUpdateListener l : listeners) {
        l.clearValues();
      }
    }

    /**
     * Adds a new subscriber listener to the value updates.
     *
     * @param listener A listener interested in live-value updates.
     */
    @Override
    public void subscribe(LiveValueUpdateListener listener) {
      if (getLogger().isTraceEnabled())
        getLogger().info("Registering live value listener");

      listeners.add(listener);
    }

    /**
     * Updates the list of extended-monitor id's.
     *
     * @param values The new list of extended id's to monitor.
     */
    @Override
    public void setExtendedItemIds(int[] values) {
      if(extendedIds != values) {
        extendedIds = values;
        updateService();
      }
    }

    /**
     * Metrics changes are ignored.
     *
     * @param event The received group metrics change event.
     */
    @Override
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {
    }

    /**
     * Hook for when an active group stops. Clear out our values as they are no longer valid.
     *
     * @param event The received group state change event.
     */
    @Override
    public void groupStateChanged(GroupStateChangeEvent event) {
      if (TypeUtilities.equals(event.getResourceId(), currentId) && !event.getState().isRunning()) {
        clearValues();
      }
    }
  }
  
  /**
   * A container object for a group config object that is designer/project resource aware.
   * 
   */
  protected class DesignTimeGroupConfig extends DelayedCommitConfigWrapper<GroupConfig> {
    private final ResourceId resId;

    /**
     * Constructor.
     * 
     * @param resId The ID of this project resource.
     * @param target The config object to wrap.
     */
    public DesignTimeGroupConfig(ResourceId resId, GroupConfig target) {
      super(target);
      this.resId = resId;
    }

    /**
     * Gets the resource id of this group.
     * @return The resource ID.
     */
    public ResourceId getResourceId() {
      return resId;
    }

    @Override
    public void notifyModifiedChanged() {
      notifyGroupModificationChange(resId);
    }

    @Override
    public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
      T oldVal = source.getPropertyValue(property);
      boolean isModified = !TypeUtilities.equals(oldVal, value);

      if (isModified) {
        modified.set(property, value);
      } else {
        modified.unsetProperty(property.getName());
      }

      if (!notifyGroupModificationChange(resId) && isModified) {
        modified.unsetProperty(property.getName());
      }
    }
  }
  
  //------------------------------------------------ XML IMPORT/EXPORT ------------------------------------------------

  /**
   * Runs the config import wizard and appends it's results to the project.
   */
  @Override
  public void runGroupImportWizard() {
    ExportWizard.runImport(getDesignerContext(), new GroupIEHandler(this));
  }

  /**
   * Runs the legacy XML export functionality for groups. This will show a file chooser dialog and export the selected groups to an XML file.
   */
  @Override
  public void runXmlExport() {
    JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.SAVE_DIALOG, "Xml files", "xml");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int ret = chooser.showSaveDialog(IgnitionDesigner.getFrame());
    if (ret == JFileChooser.APPROVE_OPTION) {
      File f = chooser.getSelectedFile();
      List<GroupConfig> groups = null;
      try {
        groups = getSelectedGroupConfigs(false, true);
        if (!groups.isEmpty()) {

          // Pad the file name if we need to.
          String path = f.getAbsolutePath();
          if (!path.toLowerCase().endsWith(".xml"))
            path = path + ".xml";

          // we have groups to write, execute the task.
          commitResources(groupCache.keySet());
          ClientProgressManager.getInstance().runTask(new XMLExportProgressTask(path, groups));
        }
      }
      catch (Exception ex) {
        log.error("Error exporting groups to XML.", ex);
        ErrorUtil.showError("Error exporting groups to XML.", ex);
      }
    }
  }

  /**
   * Runs the XML import utility for groups from a legacy XML project and displays a file chooser. This will import all groups from the selected XML file.
   */
  @Override
  public void runXmlImport() {
    JFileChooser chooser = ClientFileUtilities.getChooser(JFileChooser.OPEN_DIALOG, "Xml files", "xml");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int ret = chooser.showOpenDialog(IgnitionDesigner.getFrame());
    if (ret == JFileChooser.APPROVE_OPTION) {
      File f = chooser.getSelectedFile();

      // Run the import as a progress task.
      LegacyConfigurationManager mgr = new LegacyConfigurationManager(f.getAbsolutePath());
      XMLImportProgressTask task = null;
      try {
        task = new XMLImportProgressTask(mgr);
        ClientProgressManager.getInstance().runTask(task);
      }
      catch (Exception ex) {
        getLogger().error("Error importing project.", ex);
        ErrorUtil.showError("Error importing project.", ex);
      }
    }
  }
  
  /**
   * A progress task runner object for importing groups from a legacy project.
   * 
   */
  protected class XMLImportProgressTask implements AsyncClientTask {
    LegacyConfigurationManager mgr;

    public XMLImportProgressTask(LegacyConfigurationManager mgr) {
      this.mgr = mgr;
    }

    @Override
    public String getTaskTitle() {
      return "Executing XML Import";
    }

    @Override
    public boolean canCancel() {
      return true;
    }

    @Override
    public void run(TaskProgressListener listener) throws Exception {
      // load the config object
      listener.setNote("Loading groups from XML file");
      listener.setIndeterminate(true);
      ProjectConfig config = mgr.loadFullConfiguration();

      String newPath;
      if (listener.isCanceled())
        return;

      if (config != null) {

        List<GroupConfig> groups = config.getGroups();
        listener.setIndeterminate(false);
        listener.setNote("Inserting groups into project");
        listener.setProgressMax(groups.size());
        for (int i = 0; i < groups.size(); i++) {
          if (listener.isCanceled())
            return;

          // Strip a leading path separator from the group path.
          newPath = groups.get(i).getPath();
          newPath = newPath.substring(!(newPath.startsWith("/") || newPath.startsWith("\\")) ? 0 : 1);

          addResource(newPath, groups.get(i).getName(), groups.get(i), false, false);
          listener.setProgress(i);
        }
      }
    }
  }

  /**
   * A progress-bar based export task for groups to xml files.
   * 
   */
  protected class XMLExportProgressTask implements AsyncClientTask {

    private final String path;
    List<GroupConfig> groups;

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
      new XmlConfigSerializer().writeProject(path, groups, listener);
    }
  }
}
