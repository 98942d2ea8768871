/*
 * Builds a Swing panel that binds an item's target settings to its configuration through a
 * DelegateConfigController, whose parent can be set after construction. The target-type combo box
 * drives the rest of the panel. Its action listener enables or disables the name and mode boxes.
 * It also swaps in a column-list model for the database choice, or a lazily built item-list model
 * for the tag choice. Because the schema context can arrive after a type is chosen,
 * setSchemaContext installs the column model itself when the database type is already selected.
 * Each combo box writes through a PropertyBinder to one item property on the delegate.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.ItemConfigComboBoxModel;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for choosing an item's write target type, target name and, optionally,
 * its comparison mode.
 */
public class TargetPanel extends JPanel implements ConfigView {
	private static final long serialVersionUID = 1L;
	/**
	 * Read only by initComponents; when true, a comparison-mode label and combo box are added
	 * above the target controls.
	 */
	private boolean supportsBiDir = false;
	/**
	 * When true, TAG is offered as a third target type and getTagModel may build a model;
	 * otherwise getTagModel returns null.
	 */
	private boolean supportsTagWrite = false;

	private ConfigComboBox<String> targetName;
	/**
	 * All binders and the tag-model listener are registered on this delegate, so swapping its
	 * parent through setConfigController needs no rebuild of the components.
	 */
	protected DelegateConfigController controller;
	private ConfigComboBox<ItemTargetTypes> targetType;
	private SchemaContext schemaContext;
	private JLabel targetLabel;
	private ConfigComboBox<ItemComparisonMode> targetMode;

	/**
	 * Both stay null until getTagModel builds them once; the filter is then reused by the change
	 * listener to re-seed the name.
	 */
	private ItemConfigComboBoxModel itemTargetModel = null;
	private GeneralItemConfigFilter itemTargetFilter = null;

	public TargetPanel(boolean support, boolean supportRO) {
		// The delegate must exist before initComponents runs, because every PropertyBinder created
		// there captures it.
		this.controller = new DelegateConfigController(null);
		this.supportsBiDir = support;
		this.supportsTagWrite = supportRO;
		initComponents();
	}

	public TargetPanel(ConfigController ctxt, boolean support, boolean supportRO) {
		this(support, supportRO);
		setConfigController(ctxt);
	}

	protected ConfigController getController() {
		return controller;
	}

	/**
	 * Relies on the order of possibleTargets: index 0 is NONE, 1 is DB_FIELD and 2 is TAG in both
	 * arrays, so index 2 can only occur when tag writes are supported.
	 */
	protected boolean isDBTarget() {
		return this.targetType.getSelectedIndex() == 1;
	}

	protected boolean isTagTarget() {
		return this.targetType.getSelectedIndex() == 2;
	}

	public void setSchemaContext(SchemaContext ctxt) {
		this.schemaContext = ctxt;
		// If the database type was selected before a schema existed, the action listener skipped
		// the column model, so it is installed here instead.
		if (ctxt != null && isDBTarget()) {
			this.targetName.setModel(new ColumnListComboBoxModel(ctxt));
		}
	}

	@Override
	public void setConfigController(ConfigController newParent) {
		this.controller.setParent(newParent);
	}


	/**
	 * Lazily create the tag model
	 */
	protected ItemConfigComboBoxModel getTagModel() {

		// Create the model
		if (supportsTagWrite) {
			// Built at most once; if no project controller is reachable yet, nothing is cached and
			// null is returned, so a later call tries again.
			if (itemTargetModel == null) {

				// Create the model only if we have parents (so we can get a project controller)
				if (this.controller.getProjectController() != null) {

					String sourceName = getController().getName();

					this.itemTargetFilter = new GeneralItemConfigFilter();
					// Seeds the filter with this item's current name before the model first loads.
					this.itemTargetFilter.setNameFilter(sourceName, true);

					itemTargetModel = new ItemConfigComboBoxModel(this.controller.getProjectController().getGroupController(), CommonGroupProperties.CONFIGURED_ITEMS, this.itemTargetFilter);

					// Listen on the item list
					this.controller.addPropertyChangeListener(null, new PropertyChangeListener(){

						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if ((evt.getPropertyName() == null || evt.getPropertyName().equals("")) && getController().hasTarget()) {
								String sourceName = getController().getName();
								TargetPanel.this.itemTargetFilter.setNameFilter(sourceName, true);
								TargetPanel.this.itemTargetModel.refreshData();
							}
						}
					});
				}
			}
		}

		return itemTargetModel;
	}

	/**
	 * Protected so a subclass can supply another key base for the target-type renderer.
	 */
	protected String getTargetsBundleKeyBase() {
		return "fsql.groups.standard.itemtargettypes";
	}

	private void initComponents() {
		// hidemode 3 makes components that are not visible take no space in the layout.
		setLayout(new MigLayout("ins 0, hidemode 3", "fill,grow"));

		if (supportsBiDir) {
			this.targetLabel = new LocalizedLabel("fsql.TargetPanel.Labels.Mode");
			this.targetLabel.setFont(new Font("Dialog", Font.BOLD, 11));
			add(this.targetLabel, "wrap");

			this.targetMode = new ConfigComboBox<ItemComparisonMode>();
			this.targetMode.setModel(new DefaultComboBoxModel<ItemComparisonMode>(new ItemComparisonMode[] { ItemComparisonMode.INHERITED, ItemComparisonMode.ONEWAY_PRIMARY, ItemComparisonMode.ONEWAY_SECONDARY,
					ItemComparisonMode.BIDIR_PRIMARY, ItemComparisonMode.BIDIR_SECONDARY }));
			this.targetMode.setRenderer(new LocalizedEnumListCellRenderer("fsql.group.itemcomparisonmode"));
			this.targetMode.setBinder(new PropertyBinder<ItemComparisonMode>(this.controller, CommonItemProperties.COMPARISON_MODE));
			// Stays disabled until the targetType listener sees a choice other than NONE.
			this.targetMode.setEnabled(false);
			add(this.targetMode, "span 2, growx, wrap");

		}
		JLabel l = new LocalizedLabel("fsql.TargetPanel.Labels.TargetType");
		l.setFont(new Font("Dialog", Font.BOLD, 11));
		add(l);

		l = new LocalizedLabel("fsql.TargetPanel.Labels.TargetName");
		l.setFont(new Font("Dialog", Font.BOLD, 11));
		add(l, "wrap");

		ItemTargetTypes[] possibleTargets;
		if (supportsTagWrite) {
			possibleTargets = new ItemTargetTypes[] { ItemTargetTypes.NONE, ItemTargetTypes.DB_FIELD, ItemTargetTypes.TAG };
		} else {
			possibleTargets = new ItemTargetTypes[] { ItemTargetTypes.NONE, ItemTargetTypes.DB_FIELD };
		}

		this.targetType = new ConfigComboBox<ItemTargetTypes>();
		this.targetType.setName("targetpanel-targettype-dropdown");
		this.targetType.setModel(new DefaultComboBoxModel<ItemTargetTypes>(possibleTargets));
		this.targetType.setRenderer(new LocalizedEnumListCellRenderer(getTargetsBundleKeyBase()));
		this.targetType.setBinder(new PropertyBinder<ItemTargetTypes>(this.controller, CommonItemProperties.TARGET_TYPE));
		this.targetType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Set enabledness of settings

				boolean targetSelected = TargetPanel.this.targetType.getSelectedIndex() > 0;
				TargetPanel.this.targetName.setEnabled(targetSelected);
				if (TargetPanel.this.targetMode != null) {
					TargetPanel.this.targetMode.setEnabled(targetSelected);
				}

				// Set name model lazily

				// Database
				if (isDBTarget() && TargetPanel.this.schemaContext != null) {
					// A fresh column model is built on every database selection, so it reflects
					// the current schema context.
					TargetPanel.this.targetName.setModel(new ColumnListComboBoxModel(TargetPanel.this.schemaContext));
				}

				// Tag
				if (isTagTarget()) {
					// Reuses the cached item model after its first successful creation.
					TargetPanel.this.targetName.setModel(getTagModel());
				}
			}
		});
		add(this.targetType, "growx");

		setBorder(new CategorySectionBorder("fsql.TargetPanel.TargetLabel"));

		this.targetName = new ConfigComboBox<String>();
		this.targetName.setName("targetpanel-targetname-dropdown");
		// Editable so a name that is not listed in the current model can still be typed and bound.
		this.targetName.setEditable(true);
		this.targetName.setBinder(new PropertyBinder<String>(this.controller, CommonItemProperties.TARGET_NAME));
		add(this.targetName, "growx, wrap");

		// Starts disabled to match the initial NONE selection; the targetType listener enables it
		// later.
		this.targetName.setEnabled(false);
	}

}
