/*
 * Builds the stored procedure group form: execution schedule, data source, optional timestamp and
 * quality parameter names, and the procedure name. Each editable control is bound to a group
 * property through a PropertyBinder on the one controller. The parameter lists and the procedure
 * list are all built from the same schema context. The timestamp and quality combos are created
 * disabled and are tied to their checkboxes in initDataBindings, which runs only after all
 * components exist.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigDatasourceComboBox;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.TableListComboBoxModel;
import com.garvozo.ignition.client.util.gui.SelectEnabledBindItemListener;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Group config panel for calling a stored procedure on a DB server.
 * 
 */
public class StoredProcActionPanel extends JPanel {

	// Controller
	private final ConfigController controller;
	
	// Local components
	private ConfigComboBox<String> tableName;
	/**
	 * Each checkbox is paired with the parameter combo added after it: the checkbox stores whether
	 * the value is kept and the combo holds the parameter name.
	 */
	private ConfigCheckbox storeTimestamp;
	private ConfigComboBox<String> timestampParameter;
	private ConfigCheckbox storeQualityCode;
	private ConfigComboBox<String> qualityParameter;

	/**
	 * Create the panel.
	 */
	public StoredProcActionPanel(ConfigController controller) {
		this.controller = controller;
		initComponents();
	}
	
	protected StoredProcActionPanel() {
		this(null);
	}

	/**
	 * Initialize the graphical components needed for this panel.
	 */
	private void initComponents() {
		// Three columns: each checkbox sits in the first and its parameter combo in the next,
		// while labels and full-width rows span two.
		setLayout(new MigLayout("", "[19.00][grow][]"));

		// The controller is dereferenced here during construction, so it must be non-null and must
		// reach a group controller; each model built below from this context shares it.
		SchemaContext schemaCtx = controller.getProjectController().getGroupController().getSchemaContext();
		
		JLabel lblUpdateRate = new LocalizedLabel("fsql.groups.config.UpdateRate");
		add(lblUpdateRate, "span 3 1, wrap");
		
		ExecutionSchedulePanel execPanel = new ExecutionSchedulePanel(controller);
		execPanel.setName("sqlbridge-storedproc-group-execschedule");
		add(execPanel, "growx, span 3 1, wrap");

		LocalizedLabel lblDataSource = new LocalizedLabel("fsql.groups.config.DataSource");
		add(lblDataSource, "span 2, wrap");
		
		ConfigDatasourceComboBox comboBox = new ConfigDatasourceComboBox();
		comboBox.setBinder(new PropertyBinder<String>(controller,CommonGroupProperties.DATA_SOURCE));
		add(comboBox, "span 2, wrap, growx"); //datasource
		
		storeTimestamp = new ConfigCheckbox("fsql.groups.config.StoreTimestamp");
		storeTimestamp.setName("sqlbridge-storedproc-group-storetimestamp");
		storeTimestamp.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_TIMESTAMP));
		add(storeTimestamp);
		
		timestampParameter = new ConfigComboBox<String>();
		timestampParameter.setName("sqlbridge-storedproc-group-timestamp-parameter");
		timestampParameter.setModel(new ColumnListComboBoxModel(schemaCtx));
		timestampParameter.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TIMESTAMP_PARAM));
		// Editable, so a parameter name can be typed even when it is not in the column list; it
		// starts disabled, and initDataBindings attaches the checkbox listener that governs it.
		timestampParameter.setEditable(true);
		timestampParameter.setEnabled(false);
		add(timestampParameter, "wrap,growx");
		
		storeQualityCode = new ConfigCheckbox("fsql.groups.config.StoreQuality");
		storeQualityCode.setName("sqlbridge-storedproc-group-store-qualitycode");
		storeQualityCode.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_QUALITY));
		add(storeQualityCode);
		
		qualityParameter = new ConfigComboBox<String>();
		qualityParameter.setName("sqlbridge-storedproc-group-quality-parameter");
		qualityParameter.setModel(new ColumnListComboBoxModel(schemaCtx));
		qualityParameter.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.QUALITY_PARAM));
		qualityParameter.setEditable(true);
		qualityParameter.setEnabled(false);
		add(qualityParameter, "wrap,growx");
		
		LocalizedLabel lblTableName = new LocalizedLabel("fsql.groups.config.ProcedureName");
		add(lblTableName, "span 2, wrap");

		// The procedure name is stored in the TABLE_NAME property and listed from a table list
		// model; it is editable so that a name missing from the list can be entered.
		tableName = new ConfigComboBox<String>();
		tableName.setName("sqlbridge-storedproc-group-tablename");
		tableName.setEditable(true);
		tableName.setModel(new TableListComboBoxModel(schemaCtx));
		tableName.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TABLE_NAME));
		add(tableName, "span 2, wrap,growx");
		
		initDataBindings();
	}
	
	
	/**
	 * Enables each parameter field only while its checkbox is selected.
	 */
	protected void initDataBindings() {
		storeTimestamp.addItemListener(new SelectEnabledBindItemListener(new Component[]{timestampParameter}));
		storeQualityCode.addItemListener(new SelectEnabledBindItemListener(new Component[]{qualityParameter}));
	}
	
}
