/*
 * Standalone Swing window for trying the trigger and action panels without the designer's own
 * window. The constructor sets up logging, the fsql bundle and a DesignerHost with an idle
 * gateway, then starts the module hook and takes its root group controller. Only after that does
 * initialize build the frame, because both panels are handed that controller. Picking a sample
 * group in the tree sets it as the controller's config target, which is how the panels get a group
 * to edit.
 */
package com.garvozo.factorysql.designer.test;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.FSQLDesignerModuleHook;
import com.garvozo.factorysql.designer.model.controllers.DesignTimeConfigWrapper;
import com.garvozo.factorysql.designer.model.controllers.RootConfigController;
import com.garvozo.factorysql.designer.panels.StandardActionPanel;
import com.garvozo.factorysql.designer.panels.TriggerPanel;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.designer.host.DesignerHost;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.BasicConfigurator;

public class TestApp {
	private JFrame frame;
	private RootConfigController controller;
	private JTable itemTable;
    private JTree tree;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Construction and showing both run on the event thread; an exception from the constructor
		// is printed and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					TestApp window = new TestApp();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public TestApp() throws Exception {
		BasicConfigurator.configure();
		// Registers the "fsql_common" bundle under the name "fsql", loaded through this class's
		// loader.
		BundleUtil.get().addBundle("fsql", getClass().getClassLoader(), "fsql_common");
		// The panels edit through the designer hook's group controller. Outside the designer, the
		// stand-in designer host gives the hook its context, without its window or a gateway.
		DesignerHost host = new DesignerHost(Path.of("gateway/projects/demo"));
		// Installed before the hook starts, so every later lookup of the gateway interface returns
		// the idle gateway.
		GatewayConnectionManager.getInstance().setGateway(new DesignerHost.IdleGateway());
		host.getHook().startup(host.getContext(), new LicenseState());
		// Throws ClassCastException if the hook or its controller is of another type; main then
		// prints it.
		controller = (RootConfigController) ((FSQLDesignerModuleHook) host.getHook()).getGroupController();
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		frame.getContentPane().add(scrollPane, BorderLayout.EAST);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new GridLayout(1, 0, 0, 0));
		frame.getContentPane().add(leftPanel, BorderLayout.WEST);
		
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Project");
        // Filled before the JTree is built, so the tree opens with the sample groups already under
        // the root.
        loadProject(root);

        tree = new JTree(root);
        // Single selection keeps getLastSelectedPathComponent the one selected node.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); 
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {                
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
               
                // Only leaf nodes holding a GroupConfig pass this filter; the panels then edit that
                // group.
                if (n == null || !n.isLeaf() || !(n.getUserObject() instanceof GroupConfig)) return;
                // Each selection wraps the chosen GroupConfig in a new DesignTimeConfigWrapper.
                controller.setConfigTarget(new DesignTimeConfigWrapper((GroupConfig) n.getUserObject()));
            }
        });
        leftPanel.add(tree);
        
        JPanel centerPanel = new JPanel();
        // Two rows: the item table above the group info text pane.
        centerPanel.setLayout(new GridLayout(2, 0, 0, 0));
        
        frame.getContentPane().add(centerPanel, BorderLayout.CENTER);
		
        itemTable = new JTable();
        centerPanel.add(itemTable);
        
        JTextPane groupInfoText = new JTextPane();
        centerPanel.add(groupInfoText);
        
		JTabbedPane tabbedPane = new JTabbedPane();
		// The tabbed panels sit in the east scroll pane, so they can scroll when larger than the
		// frame.
		scrollPane.setViewportView(tabbedPane);
		
		TriggerPanel triggerPanel = new TriggerPanel(controller);
		tabbedPane.addTab("Trigger1", triggerPanel);
		
		StandardActionPanel actionPanel = new StandardActionPanel(controller);
		tabbedPane.addTab("Action1", actionPanel);
		frame.setBounds(100, 100, 695, 498);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	protected void loadProject(DefaultMutableTreeNode root){
		GroupConfig cfg;
		
		// Builds three groups of type "standard", named "Group 0" through "Group 2".
		for (int i=0;i<3;i++){
			// Standard groups, the type whose trigger and action panels the window shows.
			cfg = new GroupConfig("standard", String.format("Group %d", i));
			
			// allowsChildren is false, so no child can be added; each node stays a leaf and passes
			// the selection listener's filter.
			DefaultMutableTreeNode grpNode = new DefaultMutableTreeNode(cfg, false);
			root.add(grpNode);
		}
	}
}
