/*
 * Builds a tabbed panel of config panes from tab definitions, creating each pane class by
 * reflection through its constructor that takes the controller. Created panes are cached per
 * class, so later setTabs calls reuse the same instances after clearing the tabs. Each reuse
 * rebinds the pane to the current controller.
 */
package com.garvozo.factorysql.designer.views;

import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.Component;
import java.awt.GridLayout;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 <p>
 Container that can create actual config panes, such as
 GroupConfigControl, and display them according to supplied
 TabDefinitions.
 */
public class GroupTabView extends JPanel implements ConfigView {
	
	private ConfigController controller;

	private JTabbedPane tabbedPane;
	
	/**
	 * Keyed by panel class and never cleared, so each class gets at most one instance for the life
	 * of this view.
	 */
	Map<Class<?>, ConfigTabWrapper> cachedControls = new HashMap<Class<?>, ConfigTabWrapper>();

	/**
	 * Create the container.
	 */
	public GroupTabView(ConfigController controller) {
		this.controller = controller;
		initComponents();
	}
	
	/**
	 * Create the panel.
	 */
	private void initComponents() {
		setLayout(new GridLayout(1, 0, 0, 0));

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		this.add(tabbedPane);
	}
	
	
	@Override
	public void setConfigController(
			ConfigController controller) {
		// Already cached tabs keep their old controller until setTabs adds them again.
		this.controller = controller;
	}
	
	public void setTabs(List<TabDefinition> tabs) {
		clearCurrentTabs();
		for (TabDefinition def : tabs) {
			buildAndAddTab(def);
		}
	}
	
	protected void clearCurrentTabs() {
		tabbedPane.removeAll();
	}
	
	protected void buildAndAddTab(TabDefinition tabDef) {
		try {
			ConfigTabWrapper tab = cachedControls.get(tabDef.getPanelClass());
			if (tab == null) {
				// Needs a public constructor taking ConfigController; otherwise getConstructor
				// throws and the error is rethrown below as a RuntimeException.
				Constructor<? extends JPanel> constructor = tabDef.getPanelClass().getConstructor(ConfigController.class);

				if (constructor == null) {
					throw new IllegalArgumentException("Tab component does not implement the correct constructor.");
				}

				// The panel class must also implement ConfigView, or the cast fails.
				tab = new ConfigTabWrapper(
						(ConfigView) constructor.newInstance(controller));

				cachedControls.put(tabDef.getPanelClass(), tab);
			}
							
			// Runs on cached tabs too, since the controller may have changed since the pane was
			// built.
			tab.setConfigController(controller);

			tabbedPane.addTab(BundleUtil.get().getStringLenient(tabDef.getTitleKey()),
					tabDef.getIcon(), tab.getDisplayControl());

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	protected class ConfigTabWrapper implements ConfigView {

		ConfigView rawControl;
		JScrollPane display;
		
		public ConfigTabWrapper(ConfigView rawControl) {
			this.rawControl = rawControl;
			// A pane that is already a JScrollPane is shown as is; any other pane is wrapped in a
			// new scroll pane.
			if (!JScrollPane.class.isAssignableFrom(rawControl.getClass())) {
				display = new JScrollPane((Component) rawControl);
			}
			else {
				display = (JScrollPane) rawControl;
			}
		}
		
		@Override
		public void setConfigController(ConfigController controller) {
			rawControl.setConfigController(controller);
		}
		
		public JScrollPane getDisplayControl() {
			return display;
		}
		
	}
}
