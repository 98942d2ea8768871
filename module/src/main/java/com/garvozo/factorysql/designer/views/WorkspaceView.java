package com.garvozo.factorysql.designer.views;

import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.factorysql.designer.model.WorkspaceDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.panels.GroupStatusPanel;
import com.garvozo.factorysql.designer.panels.GroupTitleLabel;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Panel containing the item list, the group config tabs and
 * the group status display.
 */
public class WorkspaceView extends JPanel {
	
	private JSplitPane primarySplitPane;
	
	private final GroupConfigController configController;

	private JTabbedPane tabbedPane;
	
	// Whatever holds the items list...
	Component itemDisplayPane;
	
	private GroupTitleLabel titleLabel;
	
	private WorkspaceDescriptor currentWorkspace = null;
	
	private JPanel panel;
	private JPanel itemListPanel;

	/**
	 * Create the panel.
	 */
	public WorkspaceView(GroupConfigController projectController) {
		this.configController = projectController;
		
		initComponents();
	}
	
	protected GroupProjectController getProjectController() {
		return this.configController.getProjectController();
	}
	
	/**
	 * Initialize the contents of the panel.
	 */
	private void initComponents() {
		// One cell that grows, so the split pane fills the view.
		setLayout(new MigLayout("", "[670px,grow]", "[218px,grow]"));
		
		JSplitPane topSplitPane = new JSplitPane();
		topSplitPane.setOneTouchExpandable(true);
		// 90% of extra height goes to the config area and 10% to the status panel.
		topSplitPane.setResizeWeight(0.90);
		topSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		this.add(topSplitPane, "cell 0 0,grow");
		
		GroupStatusPanel groupStatusPanel = new GroupStatusPanel(configController);
		groupStatusPanel.setPreferredSize(new Dimension(100, 100));
		topSplitPane.setRightComponent(groupStatusPanel);
		
		primarySplitPane = new JSplitPane();
		primarySplitPane.setOneTouchExpandable(true);
		// The item list on the left gets 80% of extra width, the config tabs 20%.
		primarySplitPane.setResizeWeight(0.8);
		topSplitPane.setLeftComponent(primarySplitPane);
		
		// Transaction Groups Tabbed Panel
		tabbedPane = new JTabbedPane();
		tabbedPane.setName("TransactionGroups-TabbedPane");
		tabbedPane.setMinimumSize(new Dimension(200, 100));
		tabbedPane.setPreferredSize(new Dimension(250, 100));
		tabbedPane.setBorder(null);
		
		primarySplitPane.setRightComponent(tabbedPane);
		
		panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow]", "[][grow]"));
		primarySplitPane.setLeftComponent(panel);
		
		titleLabel = new GroupTitleLabel(configController); 
		panel.add(titleLabel, "cell 0 0, grow");
		titleLabel.setEnabled(false);
		
		itemListPanel = new JPanel();
		panel.setName("Transaction_Group-ItemGroups-Panel");
		itemListPanel.setLayout(new BorderLayout(0, 0));
		panel.add(itemListPanel, "cell 0 1,grow");
	}
	
	/**
	 * Set pane to empty if no current workspace.
	 */
	protected void clearDisplay() {
		// Clearing currentWorkspace makes the next non-null workspace load even if it is the same
		// instance as before. The config tabs are removed here as well.
		currentWorkspace = null;
		tabbedPane.removeAll();
		itemDisplayPane = new JPanel();
	}

	/**
	 * Replaces the contents of the item list panel with the
	 * current item display pane.
	 */
	private void refreshDisplay() {
		// Removing first keeps a single child in CENTER. A second add would replace the first
		// without removing it from the container.
		itemListPanel.removeAll();
		itemListPanel.setBorder(null);
		itemListPanel.add(itemDisplayPane, BorderLayout.CENTER);
		panel.setBorder(null);
				
		itemDisplayPane.repaint();
		// Revalidate is needed after swapping children so the layout is recomputed.
		panel.revalidate();
	}
	
	/**
	 * Load the display panels and controls with given workspace
	 * display configuration.
	 * @param workspace Display configuration for the current itemset.
	 */
	public void updateWorkspace(WorkspaceDescriptor workspace) {
		// Watch for multiple calls
		if(workspace == null) {
			clearDisplay();
			refreshDisplay();
			return;
		} else if(currentWorkspace == null || currentWorkspace != workspace) {
			loadWorkspace(workspace);
		}
	}
	
	protected void loadWorkspace(WorkspaceDescriptor configSet) {
		GroupTypeDescriptor desc = configSet.getDescriptor();
		
		// Tabs are rebuilt on every load, with a component requested per tab from the group
		// controller.
		tabbedPane.removeAll();
		for(TabDefinition d : desc.getTabDefinitions()) {
			tabbedPane.addTab(BundleUtil.get().getStringLenient(d.getTitleKey()),
					d.getIcon(), d.instantiateComponent(configSet.getGroupController()));
		}
		
		this.itemDisplayPane = desc.getItemListComponent(configSet.getGroupController());
		
		refreshDisplay();
		// Set only after the display is refreshed, so if loading throws, the old value stays and
		// the next call retries.
		this.currentWorkspace = configSet;
		
		// Bindings are refreshed last, once the new tab and item components are in place.
		getProjectController().refreshBindings();
	}

}
