/*
 * Designer panel for a block group's settings: update rate, update mode, data source, target
 * table, optional metadata columns, old-record deletion and table write mode. Each Config control
 * is tied to one CommonGroupProperties key on the shared controller through a binder. The column
 * combo boxes and the deletion fields start disabled. Item listeners added in initDataBindings
 * enable them from their checkboxes. The block-id pair is driven by BlockIdEnabledBinder, which
 * reacts to both the record mode and the store-block-id property on the controller. initComponents
 * builds everything in one pass and must run after the controller field is set.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.designer.model.GroupSchemaContext;
import com.garvozo.factorysql.designer.model.binders.CustomIndexBinder;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigAction;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigDatasourceComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.TableListComboBoxModel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.SelectEnabledBindItemListener;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.util.TimeUnits;
import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

public class BlockActionPanel extends JPanel
{

	/**
	 * Shared by every binder, nested panel, action and listener created in this panel.
	 */
	private final ConfigController controller;
    /**
     * Kept as fields, not locals, because initDataBindings and BlockIdEnabledBinder reach them
     * after initComponents has built them.
     */
    private ConfigComboBox<String> tableName;
    private ConfigComboBox<String> blockidColumn;
    private ConfigComboBox<String> rowidColumn;
    private ConfigComboBox<String> qualityColumn;
    private ConfigComboBox<String> timestampColumn;
    private ConfigComboBox<String> indexColumn;

    private ConfigCheckbox customIndex;
    private ConfigCheckbox storeRowId;
    private ConfigCheckbox storeQualityCode;
    private ConfigCheckbox storeTimestamp;
    private ConfigCheckbox storeBlockId;
    private ConfigCheckbox deleteOlderEnabled;

    private ConfigFormattedTextField<Double> deleteOlderTime;
	private ConfigComboBox<TimeUnits> deleteOlderUnits;

    /**
	 * Create the panel.
	 */
	public BlockActionPanel(ConfigController controller)
	{
        // Assigned before initComponents because every binder and sub-panel built there captures
        // this controller.
        this.controller = controller;
		initComponents();
	}


	protected BlockActionPanel()
	{
		this(null);
	}


	private void initComponents()
	{
		// Most rows span two or three columns and end with "wrap". Checkbox and column pairs
		// instead sit side by side in one row.
		setLayout(new MigLayout(""));

		// One schema context, built from the controller, is shared by the five column-list combo
		// models below.
		GroupSchemaContext schemaCtx = new GroupSchemaContext(controller);

		JLabel lblUpdateRate = new LocalizedLabel("fsql.groups.config.UpdateRate");
		add(lblUpdateRate, "span 3 1, wrap");

		ExecutionSchedulePanel execPanel = new ExecutionSchedulePanel(controller);
		execPanel.setName("sqlbridge-blockgroup-execschedule");
		add(execPanel, "growx, span 3 1, wrap");

		// Update mode
		JLabel lblUpdateMode = new LocalizedLabel("fsql.groups.config.UpdateMode");
		add(lblUpdateMode, "span 2 1,wrap");

		ConfigComboBox<ItemComparisonMode> updateMode = new ConfigComboBox<ItemComparisonMode>();
		updateMode.setName("sqlbridge-blockgroup-updatemode");
		// Only these four comparison modes are offered, in this order. The renderer looks up
		// display text under the given key prefix.
		updateMode.setModel(new DefaultComboBoxModel<ItemComparisonMode>(new ItemComparisonMode[]{
			ItemComparisonMode.ONEWAY_PRIMARY,
			ItemComparisonMode.ONEWAY_SECONDARY,
			ItemComparisonMode.BIDIR_PRIMARY,
			ItemComparisonMode.BIDIR_SECONDARY
		}));
		updateMode.setRenderer(new LocalizedEnumListCellRenderer("fsql.group.itemcomparisonmode"));
		updateMode.setBinder(new PropertyBinder<ItemComparisonMode>(controller, CommonGroupProperties.ITEM_COMPARISON_MODE));
		add(updateMode, "span 2 1,growx, wrap");

        JLabel lblDataSource = new LocalizedLabel("fsql.groups.config.DataSource");
	    add(lblDataSource, "span 2 1,wrap");


	    ConfigDatasourceComboBox dataSource = new ConfigDatasourceComboBox();
	    dataSource.setName("sqlbridge-blockgroup-datasource");
	    dataSource.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.DATA_SOURCE));
	    add(dataSource, "span 2 1,growx, wrap");

        JLabel lblTableName = new LocalizedLabel("fsql.groups.config.TableName");
        add(lblTableName, "span 2 1,wrap");

        tableName = new ConfigComboBox<>();
		tableName.setName("sqlbridge-blockgroup-tablename");
		// Editable, so a table name that is not in the list can be typed in.
		tableName.setEditable(true);
		tableName.setModel(new TableListComboBoxModel(controller.getProjectController().
				getGroupController().getSchemaContext()));
        tableName.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TABLE_NAME));
        // "split 2" places the table combo and the query browser button in the same cell. The
        // button's "wrap" ends the row.
        add(tableName, "split 2,span 2 1,growx");
        
        Action queryBrowserAction = new ConfigAction(controller,null, VectorIcons.get("db-query-browser")) {
       
			@Override
			public void actionPerformed(ActionEvent e) {
				// The data source and table name are read from the controller when the button is
				// clicked, not from the combo boxes, so the browser opens whatever values the
				// binders last stored.
				BlockActionPanel.this.controller.getProjectController()
				.getDesignerContext().getQueryBrowserPanel().runDefaultView(getController().getPropertyValue(CommonGroupProperties.DATA_SOURCE), getController().getPropertyValue(CommonGroupProperties.TABLE_NAME));		
			}
		};
		queryBrowserAction.setEnabled(false);
        JButton b = new JideButton(queryBrowserAction);
		b.setName("sqlbridge-blockgroup-querybrowser");
		add(b, "wrap");
        
        ConfigCheckbox autoCreateTable = new ConfigCheckbox("fsql.groups.config.AutoCreateTable");
		autoCreateTable.setName("sqlbridge-blockgroup-autocreatetable");
		autoCreateTable.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.AUTO_CREATE_TABLE));
		add(autoCreateTable, "span 2 1,wrap");

        ConfigCheckbox autoCreateRows = new ConfigCheckbox("fsql.groups.config.AutoCreateRows");
		autoCreateRows.setName("sqlbridge-blockgroup-autocreaterows");
		autoCreateRows.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.AUTO_CREATE_ROWS));
		add(autoCreateRows, "span 2 1,wrap");
        
        customIndex = new ConfigCheckbox("fsql.groups.config.UseCustomIndex");
		customIndex.setName("sqlbridge-blockgroup-usecustomindex");
	    customIndex.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.CUSTOM_INDEX_COLUMN));
		add(customIndex);

	    indexColumn = new ConfigComboBox<>();
	    indexColumn.setName("sqlbridge-blockgroup-customindexcol");
	    indexColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
	    indexColumn.setBinder(new CustomIndexBinder(controller));
	    indexColumn.setEditable(true);
       	// Starts disabled. The customIndex item listener in initDataBindings enables it when the
       	// box is ticked. The timestamp, quality and row-id column combos follow the same pattern.
       	indexColumn.setEnabled(false);
	    add(indexColumn, "growx, wrap");

	    storeTimestamp = new ConfigCheckbox("fsql.groups.config.StoreTimestamp");
		storeTimestamp.setName("sqlbridge-blockgroup-storetimestamp");
		storeTimestamp.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.STORE_TIMESTAMP));
		add(storeTimestamp);

	    timestampColumn = new ConfigComboBox<>();
		timestampColumn.setName("sqlbridge-blockgroup-timestampcol");
		timestampColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
		timestampColumn.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TIMESTAMP_COLUMN));
		timestampColumn.setEditable(true);
		timestampColumn.setEnabled(false);
		add(timestampColumn, "wrap,growx");

	    storeQualityCode = new ConfigCheckbox("fsql.groups.config.StoreQuality");
		storeQualityCode.setName("sqlbridge-blockgroup-storequality");
		storeQualityCode.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.STORE_QUALITY));
		add(storeQualityCode);

	    qualityColumn = new ConfigComboBox<>();
		qualityColumn.setName("sqlbridge-blockgroup-qualitycol");
		qualityColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
		qualityColumn.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.QUALITY_COLUMN));
		qualityColumn.setEditable(true);
		qualityColumn.setEnabled(false);
		add(qualityColumn, "wrap,growx");

	    storeRowId = new ConfigCheckbox("fsql.groups.config.StoreRowId");
		storeRowId.setName("sqlbridge-blockgroup-storerowid");
		storeRowId.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.STORE_ROW_ID));
		add(storeRowId);

	    rowidColumn = new ConfigComboBox<>();
		rowidColumn.setName("sqlbridge-blockgroup-rowidcol");
		rowidColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
		rowidColumn.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.ROWID_COLUMN));
		rowidColumn.setEditable(true);
		rowidColumn.setEnabled(false);
		add(rowidColumn, "wrap,growx");


	    storeBlockId = new ConfigCheckbox("fsql.groups.config.StoreBlockId");
		storeBlockId.setName("sqlbridge-blockgroup-storeblockid");
	    storeBlockId.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.STORE_BLOCK_ID));
		add(storeBlockId);

	    // Unlike the other column combos, this one is not bound to its checkbox by an item
	    // listener. Its enabled state comes only from BlockIdEnabledBinder.
	    blockidColumn = new ConfigComboBox<>();
		blockidColumn.setName("sqlbridge-blockgroup-blockidcol");
		blockidColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
		blockidColumn.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.BLOCKID_COLUMN));
	    blockidColumn.setEditable(true);
	    blockidColumn.setEnabled(false);
		add(blockidColumn, "wrap");

	    deleteOlderEnabled = new ConfigCheckbox("fsql.groups.config.DeleteOlderEnabled");
		deleteOlderEnabled.setName("sqlbridge-blockgroup-deleteoldrecords");
		deleteOlderEnabled.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.DELETE_OLD_RECORDS));
		add(deleteOlderEnabled, "span 3 1, wrap");


		// Parses the delete-older time with the default locale's number format. The value class is
		// Double, and commitsOnValidEdit pushes each valid keystroke into the field's value, so
		// the binder sees edits without waiting for Enter or focus loss.
		NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        urFmt.setValueClass(Double.class);
        urFmt.setCommitsOnValidEdit(true);

        deleteOlderTime = new ConfigFormattedTextField<Double>(urFmt);
        deleteOlderTime.setName("sqlbridge-blockgroup-deleteoldtime");
		deleteOlderTime.setEnabled(false);
		deleteOlderTime.setColumns(3);
        deleteOlderTime.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.DELETE_RECORDS_TIME));
		// The 19px gap indents the time field under the delete checkbox. "split 2" puts the units
		// combo in the same cell.
		add(deleteOlderTime,"gap 19px, alignx leading, span 3 1, split 2");

		deleteOlderUnits = new ConfigComboBox<>();
		deleteOlderUnits.setName("sqlbridge-blockgroup-deleteoldunits");
		deleteOlderUnits.setEnabled(false);
		// Only minutes, days, months and years are offered as retention units.
		deleteOlderUnits.setModel(new DefaultComboBoxModel<TimeUnits>(new TimeUnits[] {
		        TimeUnits.MIN, TimeUnits.DAY, TimeUnits.MONTH, TimeUnits.YEAR
                }));
		deleteOlderUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
		deleteOlderUnits.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.DELETE_RECORDS_UNITS));
	    add(deleteOlderUnits, "wrap");
        
        BlockTableWriteModePanel panel = new BlockTableWriteModePanel(controller);
        panel.setName("sqlbridge-blockgroup-writemodepanel");
        // The preferred size only sets a starting height. "grow" and "push" let the write-mode
        // panel take any leftover space.
        panel.setPreferredSize(new Dimension(50, 150));
        add(panel, "span 2 1,grow, push");

        // Must run last. The listener arrays built there hold the component fields, which would
        // still be null if this ran earlier.
        initDataBindings();

	}

	protected void initDataBindings() {

		// One checkbox enables both the time field and the units combo together.
		deleteOlderEnabled.addItemListener(
				new SelectEnabledBindItemListener(new Component[]{deleteOlderTime,deleteOlderUnits}));

		storeTimestamp.addItemListener(
				new SelectEnabledBindItemListener(new Component[]{timestampColumn}));

		customIndex.addItemListener(
				new SelectEnabledBindItemListener(new Component[]{indexColumn}));

        storeRowId.addItemListener(
				new SelectEnabledBindItemListener(new Component[]{rowidColumn}));

		storeQualityCode.addItemListener(
				new SelectEnabledBindItemListener(new Component[]{qualityColumn}));

		// A single listener instance is registered for two properties. It recomputes both enabled
		// states from the current controller values whichever event arrives, so the order of the
		// events does not matter.
		BlockIdEnabledBinder bidBinder = new BlockIdEnabledBinder();
		controller.addPropertyChangeListener(CommonGroupProperties.REC_MODE.getName(), bidBinder);
		controller.addPropertyChangeListener(CommonGroupProperties.STORE_BLOCK_ID.getName(), bidBinder);

	}


    /**
     * Enables the store-block-id checkbox and its column combo from controller state, never from
     * the checkbox's own item events.
     */
    protected class BlockIdEnabledBinder implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			boolean topEnabled = false;
			boolean valueEnabled = false;
			// With no target, or with record mode UPDATE, both stay disabled whatever
			// STORE_BLOCK_ID holds. In any other mode, the checkbox is enabled and the column
			// follows STORE_BLOCK_ID. For example, when STORE_BLOCK_ID is false, the checkbox is
			// enabled and the column is disabled.
			if (controller.hasTarget() && controller.getPropertyValue(CommonGroupProperties.REC_MODE) != RecordMode.UPDATE) {
				topEnabled = true;
				valueEnabled = controller.getPropertyValue(CommonGroupProperties.STORE_BLOCK_ID);
			}
			storeBlockId.setEnabled(topEnabled);
			blockidColumn.setEnabled(valueEnabled);
		}
	}


}
