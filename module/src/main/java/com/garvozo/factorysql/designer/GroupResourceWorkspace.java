/*
 * Builds the designer workspace for transaction groups. It is a bottom-tabbed pane: the first tab
 * is a welcome panel that creates or reopens groups, and the second tab shows the selected group's
 * configuration. The project controller's "selectionChanged" property drives
 * configureWorkspaceForSelection, which updates the second tab, rebuilds the new-item actions and
 * hands a cached per-type WorkspaceDescriptor to the WorkspaceView. Group add actions are made per
 * registered type in the constructor and are enabled by license, and the toolbar holding them is
 * built on the first getToolbars call. updateSelectedItems copies the item selection into a list,
 * which the inner edit handler reads for copy, cut, delete and paste against the group's
 * configured-items array.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.editors.GroupTagEditor;
import com.garvozo.factorysql.designer.model.WorkspaceDescriptor;
import com.garvozo.factorysql.designer.model.actions.FolderAddAction;
import com.garvozo.factorysql.designer.model.actions.GroupAddAction;
import com.garvozo.factorysql.designer.model.actions.ItemAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.OpcItemDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.factorysql.designer.model.controllers.TypedDelegateConfigController;
import com.garvozo.factorysql.designer.model.dnd.ItemConfigTransferable;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.BasicItemPopupMenu;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.factorysql.designer.views.WorkspaceView;
import com.garvozo.ignition.client.icons.SvgIconUtil;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.project.resource.ProjectResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.gui.DesignerToolbar;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.model.AbstractEditActionHandler;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.EditActionHandler;
import com.garvozo.ignition.designer.model.ResourceWorkspace;
import com.garvozo.ignition.designer.model.ResourceWorkspaceFrame;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import com.garvozo.ignition.designer.project.DesignableProject;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCBrowserPanel;
import com.garvozo.ignition.designer.workspacewelcome.RecentlyModifiedTablePanel;
import com.garvozo.ignition.designer.workspacewelcome.ResourceBuilderDelegate;
import com.garvozo.ignition.designer.workspacewelcome.ResourceBuilderPanel;
import com.garvozo.ignition.designer.workspacewelcome.WorkspaceWelcomePanel;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class GroupResourceWorkspace implements ResourceWorkspace {
  /**
   * Returned by getKey as the identity of this workspace.
   */
  public static final String WORKSPACE_KEY = "transaction-groups";
  private final FSQLDesignerModuleHook hook;
  private final GroupProjectController projectController;
  private final JideTabbedPane tabbedPane;
  private final WorkspaceView workspaceView;
  /**
   * Stays null until getToolbars builds it, along with both split buttons; later calls reuse the
   * same bar.
   */
  private DesignerToolbar mainToolbar;
  private final GroupTagEditor grpTagEditor;
  /**
   * Assigned only inside getToolbars, so updateNewItemActions relies on the toolbar having been
   * built before a group is selected.
   */
  private JideSplitButton newItemButton;
  private JideSplitButton newGroupButton;
  private final BasicItemPopupMenu itemMenu;

  private EditActionHandler editHandler;
  /**
   * Copy of the items currently selected in the group. updateSelectedItems replaces it, and
   * GroupConfigEditHandler reads it for every clipboard and delete operation.
   */
  private final List<ItemConfig> currentItemSelection = new ArrayList<>();

  /**
   * Maps a group type key to its WorkspaceDescriptor, so each type gets a single
   * TypedDelegateConfigController for the life of the workspace. All access goes through
   * getConfigSet, which locks on this map.
   */
  private final Map<String, WorkspaceDescriptor> configSetCache = new HashMap<>();
  /**
   * One add action per registered group type id; refreshGroupAddActions enables or disables these
   * entries by license.
   */
  private final Map<String, GroupAddAction> groupActions;

  private final Logger log = LogManager.getLogger("sqlbridge.ResourceWorkspace");

  /**
   * Remains null until updateLicense is called; while it is null, refreshGroupAddActions leaves
   * every add action's enabled state as it was.
   */
  private SqlBridgeLicense currentLic = null;

  public GroupResourceWorkspace(FSQLDesignerModuleHook hook, GroupTagEditor tagEditor) {
    this.hook = hook;
    projectController = hook.getGroupController().getProjectController();
    itemMenu = new BasicItemPopupMenu(projectController.getGroupController());
    workspaceView = new WorkspaceView(projectController.getGroupController());
    grpTagEditor = tagEditor;

    // we need to trigger workspace reconfiguration when the selection changes
    projectController.addPropertyChangeListener("selectionChanged",
                                                    evt -> configureWorkspaceForSelection());

    // start out with the "multi select" config set
    workspaceView.updateWorkspace(getConfigSet("_MULTISELECT_"));

    // grab all the group types we know about - we're going to be creating
    // group add actions for all of them
    Collection<GroupTypeDescriptor> groupTypes = GroupTypeRegistry.getInstance().getTypes();
    // Filled before the toolbar exists. A repeated type id would replace the earlier action under
    // the same key.
    groupActions = new HashMap<>();
    for (GroupTypeDescriptor desc : groupTypes) {
      GroupAddAction act = new GroupAddAction(getProjectController(), desc);
      groupActions.put(desc.getTypeId(), act);
    }

    // tabs: the welcome panel and the workspace of the selected group
    tabbedPane = new JideTabbedPane(SwingConstants.BOTTOM, JideTabbedPane.SCROLL_TAB_LAYOUT);
    tabbedPane.setShowCloseButton(false);
    tabbedPane.setBoldActiveTab(true);
    tabbedPane.setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));

    // The welcome panel must stay at index 0, because configureWorkspaceForSelection returns to it
    // when no group is selected.
    tabbedPane.addTab("", NavTreeIcon.createIcon("nav/transaction-groups.png"), buildWelcomePanel());

    // The group tab must stay at index 1; configureWorkspaceForSelection sets its icon, title and
    // selection by that fixed index.
    tabbedPane.addTab(BundleUtil.i18n("fsql.groups.title.NoneSelected"),
                      NavTreeIcon.createIcon(getClass(), "nav/unknown-disabled.png"),
                      workspaceView);
  }

  /**
   * Returns a callback that ResourceBuilderPanel runs when a new group is created. It looks up the
   * type descriptor at call time, then fills the builder with application scope 1 and the
   * serialized default config for that type.
   */
  private Consumer<ProjectResourceBuilder> buildGroupType(String type) {
    return builder -> {
      GroupTypeDescriptor descriptor =
          GroupTypeRegistry.getInstance().getDescriptor(type);
      DesignerContext designerContext = projectController.getDesignerContext();

      builder
          .setApplicationScope(1)
          .putData(GroupUtil.getSerializedSafe(
              designerContext,
              descriptor.createDefaultGroupConfig()
          ));
    };
  }

  private WorkspaceWelcomePanel buildWelcomePanel() {
    // One template per built-in group type. The type ids passed to buildGroupType match the keys
    // in KNOWN_TYPES, so a newly created group later gets its own tab icon.
    List<ResourceBuilderDelegate> templates = List.of(
        ResourceBuilderDelegate.build(
            "fsql.WorkspaceWelcome.HistoricalGroup",
            SvgIconUtil.getIcon(GroupResourceWorkspace.class, "historical-group", 32, 32),
            buildGroupType("historical")
        ),
        ResourceBuilderDelegate.build(
            "fsql.WorkspaceWelcome.BlockGroup",
            SvgIconUtil.getIcon(GroupResourceWorkspace.class, "block-group", 32, 32),
            buildGroupType("block")
        ),
        ResourceBuilderDelegate.build(
            "fsql.WorkspaceWelcome.StandardGroup",
            SvgIconUtil.getIcon(GroupResourceWorkspace.class, "standard-group", 32, 32),
            buildGroupType("standard")
        ),
        ResourceBuilderDelegate.build(
            "fsql.WorkspaceWelcome.SProcGroup",
            SvgIconUtil.getIcon(GroupResourceWorkspace.class, "stored-procedure-group", 32, 32),
            buildGroupType("storedprocedure")
        )
    );

    // Anonymous subclass that supplies the two welcome panels. Both the builder panel and the
    // recently-modified table call openGroup, so picking or creating a group goes through the same
    // selection path as locate.
    return new WorkspaceWelcomePanel(
        BundleUtil.i18n("fsql.resourceworkspace.Name"),
        "/web/status/sys.transaction-groups",
        "https://links.garvozo.com/81-sqlbridge-transaction-groups"
    ) {
      protected List<JComponent> createPanels() {
        return List.of(
            new ResourceBuilderPanel(projectController.getDesignerContext(),
                                     BundleUtil.i18n("fsql.WorkspaceWelcome.Noun"),
                                     ModuleMeta.RESOURCE_TYPE.rootPath(),
                                     templates,
                                     GroupResourceWorkspace.this::openGroup
            ),
            new RecentlyModifiedTablePanel(projectController.getDesignerContext(),
                                           ModuleMeta.RESOURCE_TYPE,
                                           BundleUtil.i18n("fsql.WorkspaceWelcome.Nouns"),
                                           GroupResourceWorkspace.this::openGroup
            )
        );
      }
    };
  }

  /**
   * Opens the group a location points at. The location names the group by its "resource" path
   * under the group root; a location without one is ignored.
   */
  public void locate(Location location) {
    String path = location.get("resource");
    if (path != null) {
      openGroup(ModuleMeta.RESOURCE_TYPE.subPath(path));
    }
  }

  /**
   * Combines the current project's name with the given path into a ResourceId and lets the hook
   * select it. The selection change then reaches configureWorkspaceForSelection through the
   * listener registered in the constructor.
   */
  public void openGroup(ResourcePath path) {
    DesignableProject project = projectController.getDesignerContext().getProject();
    assert project != null;

    ResourceId resourceId = new ResourceId(project.getName(), path);
    hook.selectGroup(resourceId);
  }

  /**
   * Forwards workspace activation to every registered listener; onDeactivation does the same for
   * deactivation.
   */
  public void onActivation() {
    listeners.forEach(GroupWorkspaceActivationListener::onActivation);
  }

  public void onDeactivation() {
    listeners.forEach(GroupWorkspaceActivationListener::onDeactivation);
  }

  /**
   * CopyOnWriteArraySet iterates over a snapshot, so a listener may add or remove listeners during
   * a callback without a ConcurrentModificationException. Adding the same listener twice keeps one
   * entry.
   */
  CopyOnWriteArraySet<GroupWorkspaceActivationListener> listeners =
      new CopyOnWriteArraySet<>();

  public void addActivationListener(GroupWorkspaceActivationListener listener) {
    listeners.add(listener);
  }

  public void removeActivationListener(GroupWorkspaceActivationListener listener) {
    listeners.remove(listener);
  }

  /**
   * Changes only the initial docking settings of the frame keyed "OPC Browser"; no other frame is
   * touched.
   */
  public void resetFrames(DockingManager dockingManager, DockableBarManager barManager) {
    DockableFrame opc = dockingManager.getFrame("OPC Browser");
    opc.setInitMode(4);
    opc.setInitSide(8);
    opc.setInitIndex(1);
  }

  protected GroupProjectController getProjectController() {
    return projectController;
  }

  protected GroupConfigController getGroupController() {
    return projectController.getGroupController();
  }

  public EditActionHandler getEditActionHandler() {
    // created lazily on first use
    if (editHandler == null) {
      // updateSelectedItems casts the result to GroupConfigEditHandler, which holds because this
      // is the only place the field is assigned.
      editHandler = new GroupConfigEditHandler();
    }
    return editHandler;
  }

  public Collection<ResourceWorkspaceFrame> getFrames() {
    // This workspace adds no dockable frames and no menu merge, so getMenu returns null.
    return Collections.emptyList();
  }

  public MenuBarMerge getMenu() {
    return null;
  }

  public String getKey() {
    return WORKSPACE_KEY;
  }

  public List<CommandBar> getToolbars() {
    if (mainToolbar == null) {
      mainToolbar = new DesignerToolbar("fsql", "fsql.resourceworkspace.Name");

      // need to find the first enabled 'add' action - that one will be bound to the main button
      Action[] actions = groupActions.values().toArray(new Action[] {});
      newGroupButton = mainToolbar.addSplitButton(actions[0], actions);
      // add the add folder
      newGroupButton.add(new FolderAddAction(getProjectController()));
      // need to refresh actions
      refreshGroupAddActions();

      // Starts as a placeholder OPC item action with no controller and stays disabled until a
      // group type with item types is selected.
      newItemButton = mainToolbar.addSplitButton(new ItemAddAction(null, new OpcItemDescriptor()), new Action[0]);
      newItemButton.setEnabled(false);

      mainToolbar.add(new BaseAction("Designer.Panels.OPCBrowser", OPCBrowserPanel.getOPCBrowseIcon()) {
        public void actionPerformed(ActionEvent e) {
          String tpl = "";
          getProjectController().getDesignerContext().getOPCBrowser().showBrowser(tpl);
        }
      });

      mainToolbar.add(new BaseAction("Designer.Panels.SQLTagsBrowser",
                                     IconUtil.getRootIcon("sqltags/tag_blue_16.png")) {
        public void actionPerformed(ActionEvent e) {
          // Opens the tag browser by showing its docking frame under the browser's own key.
          DesignerContext c = getProjectController().getDesignerContext();
          c.getDockingManager().showFrame(c.getTagBrowser().getKey());
        }
      });

      // Both actions register as group state listeners when they are constructed. Because the
      // toolbar is built only once, each is registered once.
      mainToolbar.add(new PauseAction());
      mainToolbar.add(new RestartAction());
    }

    return Collections.singletonList((CommandBar) mainToolbar);
  }

  /**
   * Stores the license, then re-applies it to the add actions and to the main group button.
   */
  public void updateLicense(SqlBridgeLicense lic) {
    currentLic = lic;
    refreshGroupAddActions();
  }

  /**
   * Enables each action whose type id the license allows and disables the rest. For example, if
   * only "standard" and "block" are licensed, those two are enabled and "historical" and
   * "storedprocedure" are disabled. The main button is then bound to whichever of the two HashMap
   * iteration reaches first. If nothing is licensed, the button keeps its current action.
   */
  protected void refreshGroupAddActions() {
    if (currentLic == null) {
      return;
    }

    GroupAddAction firstEnabled = null;
    for (Map.Entry<String, GroupAddAction> e : groupActions.entrySet()) {
      if (currentLic.isGroupLicensed(e.getKey())) {
        if (firstEnabled == null) {
          firstEnabled = e.getValue();
        }
        e.getValue().setEnabled(true);
      } else {
        e.getValue().setEnabled(false);
      }
    }

    if (firstEnabled != null && newGroupButton != null) {
      newGroupButton.setAction(firstEnabled);
    }
  }

  public JComponent getWorkspace() {
    return tabbedPane;
  }

  /**
   * Returns the cached descriptor for a type key and builds it on first request. For example, the
   * first call with "block" creates a TypedDelegateConfigController for the block type id and
   * stores it, and every later "block" call returns that same object.
   */
  protected WorkspaceDescriptor getConfigSet(String typeKey) {
    synchronized (configSetCache) {
      WorkspaceDescriptor ret = configSetCache.get(typeKey);
      if (ret == null) {
        GroupTypeRegistry registry = GroupTypeRegistry.getInstance();
        GroupTypeDescriptor desc = registry.getDescriptor(typeKey);
        if (desc == null) {
          // An unregistered key throws rather than returning null, so callers receive either a
          // descriptor or an exception.
          throw new IllegalArgumentException("Groups type not registered.");
        }
        ret = new WorkspaceDescriptor(new TypedDelegateConfigController(projectController.getGroupController(),
                                                                        desc.getTypeId()),
                                      desc);
        configSetCache.put(typeKey, ret);
      }
      return ret;
    }
  }

  /**
   * Types that have a dedicated tab icon; any other type gets the generic unknown icon.
   */
  private static final Set<String> KNOWN_TYPES = Set.of(
      "block",
      "historical",
      "standard",
      "storedprocedure"
  );

  /**
   * When a group is selected, loads its type's descriptor, labels tab 1 with the group's name and
   * icon, and switches to that tab. With no selection, tab 1 is reset to the disabled icon and the
   * "none selected" title, and the welcome tab is shown. In both cases, the item actions and the
   * view are then updated from the descriptor, or from null.
   */
  protected void configureWorkspaceForSelection() {
    ConfigObject currentGroup = getProjectController().getSelectedGroup();
    WorkspaceDescriptor desc = null;
    if (currentGroup != null) {
      String typeKey = currentGroup.getTypeKey();
      desc = getConfigSet(typeKey);
      if (desc == null) {
        log.warn("Group type '" + typeKey + "' not registered properly: no workspace descriptor found");
      }
      
      // For example, type "block" loads nav/block.png, while a type such as "custom" falls back to
      // nav/unknown.png.
      if(KNOWN_TYPES.contains(typeKey))
        tabbedPane.setIconAt(1, NavTreeIcon.createIcon(getClass(), "nav/" + typeKey + ".png"));
      else
        tabbedPane.setIconAt(1, NavTreeIcon.createIcon(getClass(), "nav/unknown.png"));
      
      tabbedPane.setTitleAt(1, currentGroup.getName());
      tabbedPane.setSelectedIndex(1);
    } else {
      tabbedPane.setIconAt(1, NavTreeIcon.createIcon(getClass(), "nav/unknown-disabled.png"));
      tabbedPane.setTitleAt(1, BundleUtil.i18n("fsql.groups.title.NoneSelected"));
      tabbedPane.setSelectedIndex(0);
    }

    // With no selected group, both arguments are null, which leaves the new-item button disabled
    // and clears the view's descriptor.
    updateNewItemActions(
        (desc == null) ? null : desc.getDescriptor(),
        (desc == null) ? null : desc.getGroupController()
    );
    workspaceView.updateWorkspace(desc);
  }

  /**
   * Rebuilds the item split button and the popup menu from the group type's item types, and binds
   * the first item type to the main button. Clearing both first keeps actions from a previously
   * selected group type from piling up.
   */
  protected void updateNewItemActions(GroupTypeDescriptor groupType,
                                      ConfigController groupController) {
    if (groupType != null && groupType.getItemTypes() != null && groupType.getItemTypes().size() > 0) {
      itemMenu.clearNewItemActions();
      newItemButton.removeAll();
      newItemButton.setAction(new ItemAddAction(groupController, groupType.getItemTypes().get(0)));
      for (ItemTypeDescriptor item : groupType.getItemTypes()) {
        Action itemAction = new ItemAddAction(groupController, item);
        newItemButton.add(itemAction);
        itemMenu.addNewItemAction(itemAction);
      }
    } else {
      // Covers no group, a null item-type list and an empty list alike; old actions are left in
      // place, but the button is disabled.
      newItemButton.setEnabled(false);
    }
  }

  //
  // items
  //

  public void updateSelectedItems(List<ItemConfig> items) {
    // Without a selected group the call is ignored, and currentItemSelection keeps its previous
    // contents.
    ConfigObject g = projectController.getSelectedGroup();
    if (g == null) {
      log.trace("Selected items with no group selected.");
      return;
    }

    itemMenu.setSelectedItems(items);

    // Copies the given items into this list, so later changes to the caller's list have no effect
    // here. A null or empty argument leaves the selection empty, and the edit handler is then
    // notified so its enabled state is recomputed.
    currentItemSelection.clear();
    if (items != null && items.size() > 0) {
      currentItemSelection.addAll(items);
    }

    ((GroupConfigEditHandler) getEditActionHandler()).onSelectionChanged();
  }

  /**
   * Wraps each selected item in a PropertyEditConfigController bound to the group's
   * CONFIGURED_ITEMS array, so edits made in the tag editor are written back into that array. The
   * editor receives the list before it is opened.
   */
  public void editSelectedItems() {
    List<ConfigObject> editItems = new ArrayList<ConfigObject>();
    for (ItemConfig item : currentItemSelection) {
      ConfigObject editController = new PropertyEditConfigController(getGroupController(),
                                                                     CommonGroupProperties.CONFIGURED_ITEMS,
                                                                     item);
      editItems.add(editController);
    }

    grpTagEditor.editItem(editItems);
    grpTagEditor.open();
  }

  /**
   * Clipboard and delete handler for selected items. It always works on currentItemSelection and
   * calls fireChangeEvent on selection changes, so copy and delete availability can be re-queried.
   */
  protected class GroupConfigEditHandler extends AbstractEditActionHandler {

    protected boolean hasItems() {
      return currentItemSelection.size() > 0;
    }

    protected ItemConfig[] getItems() {
      // Returns a fresh array, so cutting or deleting cannot alter the selection list while it is
      // being used.
      return currentItemSelection.toArray(new ItemConfig[]{});
    }

    public void onSelectionChanged() {
      fireChangeEvent();
    }

    public boolean canCopy() {
      return hasItems();
    }

    public boolean canDelete() {
      return hasItems();
    }

    public boolean canPaste(Clipboard clipboard) {
      // Checks only the data flavor; whether the item types suit the current group is checked
      // later, in doPaste.
      Transferable data = clipboard.getContents(null);
      return data != null && data.isDataFlavorSupported(ItemConfigTransferable.ITEM_CONFIG_ARRAY);
    }

    public Transferable doCopy() {
      return new ItemConfigTransferable(getItems());
    }

    public Transferable doCut() {
      ItemConfig[] items = getItems();
      // The transferable is built before the items are removed, so it still holds them after the
      // cut.
      Transferable ret = new ItemConfigTransferable(items);
      getGroupController().removeArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, items);
      return ret;
    }

    public void doDelete() {
      // Only an explicit Boolean.TRUE from the dialog deletes; a cancel, a dismissal or a null
      // answer keeps the items.
      if (Boolean.TRUE.equals(ErrorUtil.showConfirm("Are you sure you want to delete the selected item(s)?",
                                                    "Confirm Delete"))) {
        getGroupController().removeArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, getItems());
      }
    }

    public void doPaste(Transferable clipboardContents) {
      if (clipboardContents.isDataFlavorSupported(ItemConfigTransferable.ITEM_CONFIG_ARRAY)) {
        try {
          ItemConfig[] items = (ItemConfig[])
              clipboardContents.getTransferData(ItemConfigTransferable.ITEM_CONFIG_ARRAY);
          // Items are added only if their types are valid for the current group's type key;
          // otherwise the paste does nothing and shows no message. Any failure while reading or
          // adding the data is shown in an error dialog.
          if (GroupUtil.validateItemTypes(items, getGroupController().getTypeKey())) {
            getGroupController().addArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, items);
          }
        } catch (Exception e) {
          ErrorUtil.showError("Error pasting items.", e);
        }
      }
    }

  }

  /**
   * Toolbar action that toggles pause on the selected group. It listens under the catch-all key
   * for every selected group and ignores metrics events.
   */
  protected class PauseAction extends BaseAction implements GroupStateChangeListener {
    public PauseAction() {
      super("fsql.actions.TogglePause", VectorIcons.get("controls-pause"));
      // we want to be notified of group state changes
      getProjectController().addGroupStateListener(GroupStateChangeListener.CatchAllResourceKey, this);
    }

    public void actionPerformed(ActionEvent e) {
      getProjectController().toggleGroupPause();
    }

    //
    // group listener - we're interested in state change events
    //
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {
    }

    /**
     * For example, a STOPPED or FATALLY_ERRORED state disables the button, and every other state
     * enables it.
     */
    public void groupStateChanged(GroupStateChangeEvent event) {
      GroupState state = event.getState();
      setEnabled((state != GroupState.STOPPED && state != GroupState.FATALLY_ERRORED));
    }

    public CatchAllType getCatchAllType() {
      return CatchAllType.AllSelectedGroups;
    }
  }

  /**
   * Toolbar action that restarts the selected group, with the same listener registration and
   * enabling rule as PauseAction.
   */
  protected class RestartAction extends BaseAction implements GroupStateChangeListener {
    public RestartAction() {
      super("fsql.actions.RestartGroup", VectorIcons.get("refresh"));
      // we want to be notified of group state changes
      getProjectController().addGroupStateListener(GroupStateChangeListener.CatchAllResourceKey, this);
    }

    public void actionPerformed(ActionEvent e) {
      getProjectController().restartGroup();
    }

    //
    // group listener - we're interested in state change events
    //
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {
    }

    public void groupStateChanged(GroupStateChangeEvent event) {
      GroupState state = event.getState();
      setEnabled((state != GroupState.STOPPED && state != GroupState.FATALLY_ERRORED));
    }

    public CatchAllType getCatchAllType() {
      return CatchAllType.AllSelectedGroups;
    }

  }

  /**
   * Callbacks that onActivation and onDeactivation pass on when the workspace becomes active or
   * inactive.
   */
  public interface GroupWorkspaceActivationListener {
    void onActivation();

    void onDeactivation();
  }
}
