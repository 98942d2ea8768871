// Stand-in for the host platform's designer application: a plain Swing window that runs a designer hook.
package com.garvozo.ignition.designer.host;

import com.garvozo.eventstream.designer.EventStreamDesignerModule;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.client.util.gui.progress.ClientProgressManager;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.browsing.BrowseFilter;
import com.garvozo.ignition.common.browsing.Results;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.IgnitionDesigner;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.findreplace.SearchProvider;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.EditActionHandler;
import com.garvozo.ignition.designer.model.ResourceWorkspace;
import com.garvozo.ignition.designer.model.SaveContext;
import com.garvozo.ignition.designer.model.menu.JMenuMerge;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.BadgeTreeCellRenderer;
import com.garvozo.ignition.designer.navtree.model.ProjectBrowserRoot;
import com.garvozo.ignition.designer.project.DesignableProject;
import com.jidesoft.action.CommandBar;
import com.jidesoft.docking.DockingManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.awt.datatransfer.Transferable;
import com.garvozo.ignition.common.tags.browsing.NodeBrowseInfo;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItemTransferable;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItemType;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCTreeNode;
import com.garvozo.ignition.designer.tags.tree.dnd.NodeListTransferable;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the designer hook that {@code module.xml} names, opens the project folder and shows a
 * window with the project browser tree, a workspace area with one tab per workspace, a menu bar
 * (File and Edit, merged with the hook's menus) and a toolbar area, then calls the hook's startup
 * with a licence that refuses (trial expired, no module licence).
 *
 * <p>RPC calls and pushes go through {@link GatewayConnectionManager}: {@link #main} starts the
 * gateway host in the same JVM and connects to it through an {@link InProcessGateway}. A host
 * started without a gateway set connects to an {@link IdleGateway}.
 */
public class DesignerHost {
    private static final Logger LOG = LoggerFactory.getLogger(DesignerHost.class);
    /** The designer scope's letter in module.xml. */
    public static final String DESIGNER_SCOPE = "D";
    /** The prefixes of the host's own texts (stubs/src/main/resources/host/PREFIX.properties). */
    private static final String[] HOST_BUNDLES = {"words", "Designer", "EventStream", "Actions", "NavTree", "Permissions",
            "SQLTag", "tasks", "enums"};

    private final ProjectFolder folder;
    private final DesignableProject project;
    private final AbstractDesignerModuleHook hook;
    private final HostContext context = new HostContext();
    private final ProjectBrowserRoot browserRoot;
    private final Map<String, ResourceWorkspace> workspaces = new LinkedHashMap<>();
    private final Map<String, SearchProvider> searchProviders = new LinkedHashMap<>();
    private final JFrame frame = new JFrame();
    private final JTabbedPane workspaceTabs = new JTabbedPane();
    private final JPanel toolbarArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JLabel statusBar = new JLabel(" ");
    private final JMenuBar menuBar = new JMenuBar();
    private ResourceWorkspace activeWorkspace;
    private final JTree opcTree = new JTree(new DefaultMutableTreeNode("OPC"));
    private final JTree tagTree = new JTree(new DefaultMutableTreeNode("Tags"));
    private final JTabbedPane browsers = new JTabbedPane();

    public DesignerHost(Path projectDir) throws Exception {
        String hookClass = readHookClass();
        this.folder = new ProjectFolder(projectDir);
        this.project = folder.load();
        this.browserRoot = new ProjectBrowserRoot(project.getName());
        this.hook = (AbstractDesignerModuleHook) Class.forName(hookClass).getDeclaredConstructor().newInstance();
        for (String prefix : HOST_BUNDLES) {
            BundleUtil.get().addBundle(prefix, DesignerHost.class.getClassLoader(), "host." + prefix);
        }
        LOG.info("Loaded designer hook {} on project folder {}", hookClass, folder.getDir());
    }

    private static String readHookClass() throws Exception {
        try (InputStream in = DesignerHost.class.getResourceAsStream("/module.xml")) {
            if (in == null) {
                throw new IllegalStateException("module.xml is not on the class path");
            }
            Element module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList hooks = module.getElementsByTagName("hook");
            // Only the first hook element whose scope attribute is exactly D is used; any further
            // designer hooks in module.xml are ignored.
            for (int i = 0; i < hooks.getLength(); i++) {
                Element h = (Element) hooks.item(i);
                if (DESIGNER_SCOPE.equals(h.getAttribute("scope"))) {
                    return h.getTextContent().trim();
                }
            }
        }
        throw new IllegalStateException("module.xml names no designer hook");
    }

    public DesignerContext getContext() { return context; }

    public AbstractDesignerModuleHook getHook() { return hook; }

    public DesignableProject getProject() { return project; }

    public ProjectBrowserRoot getBrowserRoot() { return browserRoot; }

    public JFrame getFrame() { return frame; }

    public JTabbedPane getWorkspaceTabs() { return workspaceTabs; }

    /** The OPC browser: servers and their items, dragged as OPC browse nodes. */
    public JTree getOpcBrowserTree() { return opcTree; }

    /** The tag browser: the gateway's tag folders and tags, dragged as browsed tag nodes. */
    public JTree getTagBrowserTree() { return tagTree; }

    /** Reads the OPC servers' items and the tags from the gateway into the two browsers. */
    public void refreshBrowsers() {
        GatewayConnectionManager.Gateway g = GatewayConnectionManager.getInstance().getGateway();
        DefaultMutableTreeNode opc = new DefaultMutableTreeNode("OPC");
        DefaultMutableTreeNode tags = new DefaultMutableTreeNode("Tags");
        if (g != null) {
            for (BrowseElement server : g.browseOpc(null, null)) {
                OPCTreeNode sn = new OPCTreeNode(server, OPCItemType.SERVER);
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(sn);
                for (BrowseElement item : g.browseOpc(server.getServer(), "")) {
                    OPCTreeNode in = new OPCTreeNode(item, OPCItemType.ITEM);
                    sn.add(in);
                    n.add(new DefaultMutableTreeNode(in));
                }
                opc.add(n);
            }
            addTags(g, tags, TagPathParser.parseSafe("[default]"));
        }
        opcTree.setModel(new DefaultTreeModel(opc));
        tagTree.setModel(new DefaultTreeModel(tags));
    }

    private static void addTags(GatewayConnectionManager.Gateway g, DefaultMutableTreeNode parent, TagPath folder) {
        for (NodeDescription d : g.browseTags(folder)) {
            NodeBrowseInfo info = NodeBrowseInfo.create(folder, d);
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(info) {
                public String toString() { return info.getName(); }
            };
            parent.add(n);
            if (d.getObjectType() == TagObjectType.Folder) {
                addTags(g, n, info.getFullPath());
            }
        }
    }

    /** The browser's selected nodes, dragged or copied as the transferable the function makes of their objects. */
    private static void dragSelection(JTree tree, java.util.function.Function<List<Object>, Transferable> transferable) {
        tree.setDragEnabled(true);
        tree.setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) { return COPY; }

            protected Transferable createTransferable(JComponent c) {
                List<Object> nodes = new ArrayList<>();
                TreePath[] paths = tree.getSelectionPaths();
                for (int i = 0; paths != null && i < paths.length; i++) {
                    nodes.add(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
                }
                return transferable.apply(nodes);
            }
        });
    }



    /** Builds the window and starts the hook. Call on the event thread. */
    public void start() throws Exception {
        IgnitionDesigner.setFrame(frame);
        JTree tree = browserRoot.getTree();
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new BadgeTreeCellRenderer());
        tree.addTreeSelectionListener(e -> onSelectionChanged(tree));
        tree.setTransferHandler(new TreeTransfer());
        tree.setDragEnabled(true);
        tree.setDropMode(javax.swing.DropMode.ON);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) { popup(tree, e); }

            @Override
            public void mouseReleased(MouseEvent e) { popup(tree, e); }
        });

        // No gateway server is needed to run the hook: with no connection, IdleGateway is set
        // first, so each module call is logged and answered with null instead of reaching a
        // server.
        if (!GatewayConnectionManager.getInstance().isConnectionUp()) {
            GatewayConnectionManager.getInstance().setGateway(new IdleGateway());
        }
        hook.startup(context, new LicenseState());

        buildMenus();
        frame.setTitle("Designer - " + project.getName());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setJMenuBar(menuBar);
        dragSelection(opcTree, nodes -> new OPCItemTransferable(new ArrayList<>((List) nodes)));
        dragSelection(tagTree, nodes -> new NodeListTransferable(nodes));
        context.getDockingManager().getFrame("OPC Browser").add(new JScrollPane(opcTree));
        context.getDockingManager().getFrame("Tag Browser").add(new JScrollPane(tagTree));
        browsers.addTab("OPC Browser", context.getDockingManager().getFrame("OPC Browser"));
        browsers.addTab("Tag Browser", context.getDockingManager().getFrame("Tag Browser"));
        JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), browsers);
        left.setResizeWeight(0.6);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, workspaceTabs);
        split.setDividerLocation(260);
        frame.getContentPane().add(toolbarArea, BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
        frame.setSize(1200, 800);
        frame.setLocationByPlatform(true);
        refreshBrowsers();
        frame.setVisible(true);
        LOG.info("Designer started; licence: trial expired, no module licence");
    }

    /** The File and Edit menus, merged with the menus of the hook and of each workspace. */
    private void buildMenus() {
        JMenu file = new JMenu("File");
        file.setName("file");
        JMenuItem save = new JMenuItem("Save");
        // The save runs off the event thread: the hook applies its editors' changes on it.
        save.addActionListener(e -> new Thread(() -> {
            try {
                save();
            } catch (Exception ex) {
                LOG.error("Save failed", ex);
                javax.swing.SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(frame, "Save failed: " + ex.getMessage()));
            }
        }, "designer-save").start());
        file.add(save);
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> stop());
        file.add(exit);

        JMenu edit = new JMenu("Edit");
        edit.setName("edit");
        addItem(edit, "Undo", () -> UndoManager.getInstance().undo());
        addItem(edit, "Redo", () -> UndoManager.getInstance().redo());
        edit.addSeparator();
        // With the project browser focused, Cut, Copy, Paste and Delete act on the selected nodes.
        JTree tree = browserRoot.getTree();
        addItem(edit, "Cut", () -> {
            if (tree.isFocusOwner()) {
                javax.swing.TransferHandler.getCutAction().actionPerformed(new java.awt.event.ActionEvent(tree, 0, "cut"));
            } else {
                withEditHandler(h -> copyToClipboard(h.doCut()));
            }
        });
        addItem(edit, "Copy", () -> {
            if (tree.isFocusOwner()) {
                javax.swing.TransferHandler.getCopyAction().actionPerformed(new java.awt.event.ActionEvent(tree, 0, "copy"));
            } else {
                withEditHandler(h -> copyToClipboard(h.doCopy()));
            }
        });
        addItem(edit, "Paste", () -> {
            if (tree.isFocusOwner()) {
                javax.swing.TransferHandler.getPasteAction().actionPerformed(new java.awt.event.ActionEvent(tree, 0, "paste"));
                return;
            }
            withEditHandler(h -> {
                if (h.canPaste(Toolkit.getDefaultToolkit().getSystemClipboard())) {
                    try {
                        h.doPaste(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
                    } catch (IllegalStateException ignored) {
                        // clipboard busy
                    }
                }
            });
        });
        addItem(edit, "Delete", () -> {
            List<AbstractNavTreeNode> nodes = selectedNodes();
            if (tree.isFocusOwner() && !nodes.isEmpty()) {
                topOf(nodes.get(0)).doDelete(nodes, AbstractNavTreeNode.DeleteReason.Delete);
                return;
            }
            withEditHandler(h -> {
                if (h.canDelete()) {
                    h.doDelete();
                }
            });
        });
        menuBar.add(file);
        menuBar.add(edit);

        List<MenuBarMerge> merges = new ArrayList<>();
        if (hook.getModuleMenu() != null) {
            merges.add(hook.getModuleMenu());
        }
        for (ResourceWorkspace w : workspaces.values()) {
            if (w.getMenu() != null) {
                merges.add(w.getMenu());
            }
        }
        for (MenuBarMerge m : merges) {
            for (JMenuMerge jm : m.getMenus()) {
                JMenu target = "file".equals(jm.getMergeName()) ? file : "edit".equals(jm.getMergeName()) ? edit : null;
                if (target == null) {
                    menuBar.add(jm);
                } else {
                    target.insertSeparator(0);
                    List<Component> items = jm.getMergeItems();
                    for (int i = items.size() - 1; i >= 0; i--) {
                        target.add(items.get(i), 0);
                    }
                }
            }
        }
    }

    private static void addItem(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    private void withEditHandler(java.util.function.Consumer<EditActionHandler> action) {
        if (activeWorkspace != null && activeWorkspace.getEditActionHandler() != null) {
            action.accept(activeWorkspace.getEditActionHandler());
        }
    }

    private static void copyToClipboard(java.awt.datatransfer.Transferable t) {
        if (t != null) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
        }
    }

    private void popup(JTree tree, MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath p = tree.getPathForLocation(e.getX(), e.getY());
        if (p == null) {
            return;
        }
        if (!tree.isPathSelected(p)) {
            tree.setSelectionPath(p);
        }
        JPopupMenu menu = ((AbstractNavTreeNode) p.getLastPathComponent()).createPopupMenu(tree.getSelectionPaths(), selectedNodes(), e.getModifiersEx());
        if (menu.getComponentCount() > 0) {
            menu.show(tree, e.getX(), e.getY());
        }
    }

    /** The nodes selected in the project browser. */
    private List<AbstractNavTreeNode> selectedNodes() {
        List<AbstractNavTreeNode> ret = new ArrayList<>();
        TreePath[] paths = browserRoot.getTree().getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            ret.add((AbstractNavTreeNode) paths[i].getLastPathComponent());
        }
        return ret;
    }

    /** The top-level node (a child of the browser root) that holds the node, or is it. */
    private static AbstractNavTreeNode topOf(AbstractNavTreeNode n) {
        while (n != null && n.getParent() != null && n.getParent().getParent() != null) {
            n = n.getParent();
        }
        return n;
    }

    /**
     * The tree's cut, copy, paste (its keys) and drag and drop: each goes to the edit and drag
     * hooks of the top-level node under which the nodes lie. A drag that ends in a move deletes
     * the dragged nodes, as a cut does.
     */
    private class TreeTransfer extends javax.swing.TransferHandler {
        private List<AbstractNavTreeNode> exported = List.of();

        @Override
        public int getSourceActions(javax.swing.JComponent c) { return COPY_OR_MOVE; }

        @Override
        protected java.awt.datatransfer.Transferable createTransferable(javax.swing.JComponent c) {
            exported = selectedNodes();
            AbstractNavTreeNode top = exported.isEmpty() ? null : topOf(exported.get(0));
            return top != null && top.canDrag(exported) ? top.doCopy(exported) : null;
        }

        /** A cut goes to the top-level node's cut. */
        @Override
        public void exportToClipboard(javax.swing.JComponent c, java.awt.datatransfer.Clipboard clip, int action) {
            List<AbstractNavTreeNode> nodes = selectedNodes();
            if (action != MOVE || nodes.isEmpty()) {
                super.exportToClipboard(c, clip, action);
                return;
            }
            java.awt.datatransfer.Transferable t = topOf(nodes.get(0)).doCut(nodes);
            if (t != null) {
                clip.setContents(t, null);
            }
        }

        @Override
        protected void exportDone(javax.swing.JComponent source, java.awt.datatransfer.Transferable data, int action) {
            if (data != null && action == MOVE && !exported.isEmpty()) {
                topOf(exported.get(0)).doDelete(exported, AbstractNavTreeNode.DeleteReason.Cut);
            }
            exported = List.of();
        }

        private AbstractNavTreeNode target(TransferSupport s) {
            TreePath p = s.isDrop() ? ((javax.swing.JTree.DropLocation) s.getDropLocation()).getPath()
                    : browserRoot.getTree().getSelectionPath();
            return p == null ? null : (AbstractNavTreeNode) p.getLastPathComponent();
        }

        @Override
        public boolean canImport(TransferSupport s) {
            AbstractNavTreeNode t = target(s);
            if (t == null || topOf(t) == null) {
                return false;
            }
            return s.isDrop() ? topOf(t).canDrop(t, List.of(s.getDataFlavors())) : topOf(t).canPaste(List.of(t), s.getTransferable());
        }

        @Override
        public boolean importData(TransferSupport s) {
            return canImport(s) && topOf(target(s)).doPaste(List.of(target(s)), s.getTransferable(), s.isDrop());
        }
    }

    /**
     * The top node under which the selection lies hears of it through onChildrenSelected, and a
     * single selected node through onSelected; that node's workspace comes to the front.
     */
    private void onSelectionChanged(JTree tree) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }
        Map<AbstractNavTreeNode, List<TreePath>> byTop = new LinkedHashMap<>();
        for (TreePath p : paths) {
            if (p.getPathCount() >= 2) {
                byTop.computeIfAbsent((AbstractNavTreeNode) p.getPathComponent(1), k -> new ArrayList<>()).add(p);
            }
        }
        for (Map.Entry<AbstractNavTreeNode, List<TreePath>> e : byTop.entrySet()) {
            activateWorkspaceOf(e.getKey());
            AbstractNavTreeNode top = e.getKey();
            if (paths.length == 1 && paths[0].getLastPathComponent() == top) {
                top.onSelected();
            } else {
                top.onChildrenSelected(e.getValue());
                if (paths.length == 1) {
                    ((AbstractNavTreeNode) paths[0].getLastPathComponent()).onSelected();
                }
            }
        }
    }

    private void activateWorkspaceOf(AbstractNavTreeNode top) {
        ResourceWorkspace w = workspaces.get(top.getWorkspaceName());
        if (w != null && w != activeWorkspace) {
            if (activeWorkspace != null) {
                activeWorkspace.onDeactivation();
            }
            activeWorkspace = w;
            workspaceTabs.setSelectedComponent(w.getWorkspace());
            toolbarArea.removeAll();
            for (CommandBar bar : w.getToolbars()) {
                toolbarArea.add(bar);
            }
            toolbarArea.revalidate();
            toolbarArea.repaint();
            w.onActivation();
        }
    }

    /**
     * Lets the hook commit its open editors, then writes the changed resources to the project
     * folder. Call off the event thread.
     */
    public void save() throws Exception {
        hook.notifyProjectSaveStart(new SaveContext());
        folder.save(project);
        hook.notifyProjectSaveDone();
        javax.swing.SwingUtilities.invokeLater(() -> statusBar.setText("Saved"));
    }

    public void stop() {
        hook.shutdown();
        frame.dispose();
    }

    /**
     * Starts the gateway host and then the designer, in one JVM, on the same project folder.
     * Arguments: the project folder and the gateway's datasource settings file.
     */
    public static void main(String[] args) throws Exception {
        Path projectDir = Path.of(args.length > 0 ? args[0] : "gateway/projects/demo");
        Path settings = Path.of(args.length > 1 ? args[1] : "gateway/datasources.properties");
        org.apache.log4j.BasicConfigurator.configure();
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
        com.garvozo.ignition.gateway.host.GatewayHost gateway = new com.garvozo.ignition.gateway.host.GatewayHost(projectDir, settings);
        gateway.start();
        DesignerHost host = new DesignerHost(projectDir);
        GatewayConnectionManager.getInstance().setGateway(new InProcessGateway(gateway, host.getProject().getName()));
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            try {
                host.start();
                host.getFrame().addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosed(java.awt.event.WindowEvent e) { closed.countDown(); }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        closed.await();
        gateway.stop();
    }

    /**
     * A gateway on which no groups run, for a designer host started with no gateway set: it takes
     * each call (the module's calls all return nothing), logs it, and pushes nothing.
     */
    public static class IdleGateway implements GatewayConnectionManager.Gateway {
        public Object invoke(String moduleId, String method, Object[] args) {
            LOG.info("Gateway call {}.{} (no gateway in this JVM; no groups run)", moduleId, method);
            return null;
        }
    }

    /** The designer context handed to the hook. */
    private class HostContext implements DesignerContext {
        private final DockingManager dockingManager = new DockingManager();
        private final EventStreamDesignerModule eventStream = new EventStreamDesignerModule(getExpressionFunctionFactory());

        public DesignableProject getProject() { return project; }

        public JFrame getFrame() { return frame; }

        public Component getStatusBar() { return statusBar; }

        public AbstractNavTreeNode getProjectBrowserRoot() { return browserRoot; }

        public void registerResourceWorkspace(ResourceWorkspace workspace) {
            workspaces.put(workspace.getKey(), workspace);
            workspaceTabs.addTab(workspace.getKey(), workspace.getWorkspace());
            workspace.getToolbars();
        }

        public void registerSearchProvider(SearchProvider provider) { searchProviders.put(provider.getId(), provider); }

        public SearchProvider getSearchProvider(String id) { return searchProviders.get(id); }

        /** The event-stream module's stand-in runs beside this module, active as on the gateway host; no other modules run. */
        public Object getModule(String moduleId) { return EventStreamDesignerModule.MODULE_ID.equals(moduleId) ? eventStream : null; }

        public ClientProgressManager getProgressManager() { return ClientProgressManager.getInstance(); }

        /**
         * Events posted on this bus are only logged at debug level; nothing subscribes to them or
         * receives them, unlike an event bus that hands events to its listeners.
         */
        public UIEventBus getUIEventBus() { return event -> LOG.debug("UI event: {}", event); }

        public XMLSerializer createSerializer() {
            XMLSerializer s = new XMLSerializer();
            hook.configureSerializer(s);
            return s;
        }

        @SuppressWarnings("unchecked")
        public <T> T deserialize(byte[] data, org.apache.log4j.Logger log) throws SerializationException {
            XMLDeserializer d = new XMLDeserializer();
            hook.configureDeserializer(d);
            try {
                return (T) XMLDeserializer.deserialize(d, data, null);
            } catch (Exception e) {
                throw new SerializationException("Unable to deserialize resource data.", e);
            }
        }

        /** The project's default datasource, as its project.properties names it. */
        public String getDefaultDatasourceName() {
            java.util.Properties props = new java.util.Properties();
            try (InputStream in = java.nio.file.Files.newInputStream(folder.getDir().resolve("project.properties"))) {
                props.load(in);
            } catch (java.io.IOException e) {
                LOG.debug("No project.properties in {}", folder.getDir());
            }
            // With no project.properties, or no defaultDatasource key in it, the name returned is
            // the empty string, not null.
            return props.getProperty("defaultDatasource", "");
        }

        public FunctionFactory getExpressionFunctionFactory() { return new FunctionFactory() { }; }

        /** Browsing goes to the gateway; disconnected, every browse is empty. */
        public TagManager getTagManager() {
            return new TagManager() {
                // The browse runs on the calling thread and returns an already completed future,
                // so a caller never waits, and a failing gateway call throws here instead of
                // completing the future exceptionally.
                public CompletableFuture<Results<NodeDescription>> browseAsync(TagPath path, BrowseFilter filter) {
                    GatewayConnectionManager.Gateway g = GatewayConnectionManager.getInstance().getGateway();
                    return CompletableFuture.completedFuture(new Results<>(g == null ? List.of() : g.browseTags(path)));
                }

                public CompletableFuture<Results<BrowseElement>> browseTagDataSourcesAsync(String server, String path, BrowseFilter filter) {
                    GatewayConnectionManager.Gateway g = GatewayConnectionManager.getInstance().getGateway();
                    return CompletableFuture.completedFuture(new Results<>(g == null ? List.of() : g.browseOpc(server, path)));
                }
            };
        }

        public OPCBrowser getOPCBrowser() {
            // The template argument is ignored; opening the browser only reloads both browser
            // trees from the gateway and brings the OPC Browser tab to the front.
            return template -> {
                refreshBrowsers();
                browsers.setSelectedComponent(dockingManager.getFrame("OPC Browser"));
            };
        }

        /**
         * No query browser opens: the datasource and table are only written to the status bar, on
         * whichever thread makes the call.
         */
        public QueryBrowser getQueryBrowserPanel() { return (ds, table) -> statusBar.setText("Query browser: " + ds + " / " + table); }

        public DockingManager getDockingManager() { return dockingManager; }

        /** The tag browser, read again from the gateway when its frame is shown. */
        public TagBrowser getTagBrowser() {
            // The name returned is always Tag Browser; each call also reloads both browser trees
            // from the gateway.
            return () -> {
                refreshBrowsers();
                return "Tag Browser";
            };
        }

        public void editResourceDocs(Resource resource) {
            // Documentation is edited as one line of text in an input dialog; Cancel gives null
            // and leaves the resource as it was, while an empty entry stores empty documentation.
            String text = JOptionPane.showInputDialog(frame, "Documentation", resource.getDocumentation());
            if (text != null) {
                project.createOrModify(resource.getResourcePath(), b -> b.setDocumentation(text));
            }
        }
    }
}
