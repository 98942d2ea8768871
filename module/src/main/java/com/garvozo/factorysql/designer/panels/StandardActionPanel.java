/*
 * Builds the designer form for a standard group's action settings, where nearly every control gets
 * a binder tied to one property of the shared ConfigController, so edits go straight to that
 * controller. The constructor runs initComponents, which pulls the schema context through the
 * controller chain, lays the controls out in MigLayout rows and then calls initDataBindings. That
 * step links each "store" or "delete" checkbox to the fields that depend on it. setPanelEnabled
 * switches the whole form while still keeping those dependent fields off unless their checkbox is
 * selected.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.designer.model.SchemaContext;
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
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

/**
 * Configuration panel for the action settings of a standard group.
 */
@SuppressWarnings("serial")
public class StandardActionPanel extends JPanel {

    /**
     * Shared by every binder, the nested schedule and write-mode panels and the query browser
     * action, and also the source of the schema context used by the table and column lists.
     */
    private final ConfigController controller;

    /**
     * Record-retention controls: the time value and its units are only meant to be editable while
     * this checkbox is selected.
     */
    private ConfigCheckbox deleteOlderEnabled;
    private ConfigFormattedTextField<Double> deleteOlderTime;
    private ConfigComboBox<TimeUnits> deleteOlderUnits;
    
    private ConfigComboBox<String> tableName;
    private ConfigCheckbox storeTimestamp;
    private ConfigCheckbox customIndex;
    private ConfigComboBox<String> indexColumn;
    private ConfigComboBox<String> timestampColumn;
    private ConfigComboBox<String> qualityColumn;
    private ConfigCheckbox storeQualityCode;

    /**
     * Kept as a field so setPanelEnabled can toggle it, because the action is not itself a child
     * component reached by the loop there.
     */
    private Action queryBrowserAction;
    
    public StandardActionPanel(ConfigController controller) {
        this.controller = controller;
        initComponents();
    }

    protected StandardActionPanel() {
        this(null);
    }

    private void initComponents() {
        setLayout(new MigLayout(""));
        

        // One schema context feeds the table list and all three column lists, so they list tables
        // and columns from the same source.
        SchemaContext schemaCtx = controller.getProjectController().getGroupController().getSchemaContext();
        
        JLabel lblUpdateRate = new LocalizedLabel("fsql.groups.config.UpdateRate");
        this.add(lblUpdateRate, "span 3 1, wrap");
        
        this.add(new ExecutionSchedulePanel(controller), "growx, span 3 1, wrap");

        JLabel lblUpdateMode = new LocalizedLabel("fsql.groups.config.UpdateMode");
        this.add(lblUpdateMode, "span 3 1, wrap");
        
        ConfigComboBox<ItemComparisonMode> updateMode = new ConfigComboBox<ItemComparisonMode>();
        updateMode.setName("sqlbridge-standardgroup-updatemode");
        // The combo offers exactly these four comparison modes in this order, and the renderer
        // shows localized names looked up under the given key prefix.
        updateMode.setModel(new DefaultComboBoxModel<ItemComparisonMode>(new ItemComparisonMode[] {ItemComparisonMode.ONEWAY_PRIMARY, ItemComparisonMode.ONEWAY_SECONDARY, ItemComparisonMode.BIDIR_PRIMARY, ItemComparisonMode.BIDIR_SECONDARY}));
        updateMode.setRenderer(new LocalizedEnumListCellRenderer("fsql.group.itemcomparisonmode"));
        updateMode.setBinder(new PropertyBinder<ItemComparisonMode>(controller, CommonGroupProperties.ITEM_COMPARISON_MODE));
        
        this.add(updateMode, "span 3 1, growx, wrap");
        
        JLabel lblDataSource = new LocalizedLabel("fsql.groups.config.DataSource");
        this.add(lblDataSource, "span 3 1, wrap");
                
        ConfigDatasourceComboBox comboBox = new ConfigDatasourceComboBox();
        comboBox.setName("sqlbridge-standardgroup-datasource");
        comboBox.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.DATA_SOURCE));
        this.add(comboBox, "span 3 1, growx, wrap");
                
        JLabel lblTableName = new LocalizedLabel("fsql.groups.config.TableName");
        this.add(lblTableName, "span 3 1, wrap");
        
        tableName = new ConfigComboBox<String>();
        tableName.setName("sqlbridge-standardgroup-tablename");
        // Editable so a table name that is not in the schema list can still be typed and bound.
        tableName.setEditable(true);
        tableName.setModel(new TableListComboBoxModel(schemaCtx));
        tableName.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TABLE_NAME));
        // "split 2" shares this cell with the query browser button added next, so the button sits
        // on the same row as the table combo.
        this.add(tableName, "split 2, span 3 1, growx");
        
        // The data source and table name are read from the controller when the button is clicked,
        // not when the action is built, so the query browser opens on whatever values are current
        // at that moment.
        queryBrowserAction = new ConfigAction(controller, null, VectorIcons.get("db-query-browser")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				StandardActionPanel.this.controller.getProjectController().getDesignerContext().getQueryBrowserPanel().runDefaultView(getController().getPropertyValue(CommonGroupProperties.DATA_SOURCE), getController().getPropertyValue(CommonGroupProperties.TABLE_NAME));
			}
        };
        // Starts disabled and stays that way until setPanelEnabled(true) is called.
        queryBrowserAction.setEnabled(false);
        
        JButton b = new JideButton(queryBrowserAction);
        b.setName("sqlbridge-standardgroup-querybrowser");
        this.add(b, "wrap");

        ConfigCheckbox autoCreateTable = new ConfigCheckbox("fsql.groups.config.AutoCreateTable");
        autoCreateTable.setName("sqlbridge-standardgroup-autocreatetable");
        autoCreateTable.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.AUTO_CREATE_TABLE));
        this.add(autoCreateTable, "span 3 1, wrap");

        customIndex = new ConfigCheckbox("fsql.groups.config.UseCustomIndex");
        customIndex.setName("sqlbridge-standardgroup-usecustomindex");
        customIndex.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.CUSTOM_INDEX_COLUMN));
        this.add(customIndex);
        
        indexColumn = new ConfigComboBox<String>();
        indexColumn.setName("sqlbridge-standardgroup-indexcolumn");
        indexColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        // Unlike the other column combos, this one uses CustomIndexBinder instead of a plain
        // PropertyBinder for its value.
        indexColumn.setBinder(new CustomIndexBinder(controller));
        indexColumn.setEditable(true);
        // Starts disabled; it becomes editable only through the listener added in initDataBindings
        // or through setPanelEnabled while customIndex is selected.
        indexColumn.setEnabled(false);
        this.add(indexColumn, "growx, wrap");

        storeTimestamp = new ConfigCheckbox("fsql.groups.config.StoreTimestamp");
        storeTimestamp.setName("sqlbridge-standardgroup-storetimestamp");
        storeTimestamp.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_TIMESTAMP));
        this.add(storeTimestamp);
                
        timestampColumn = new ConfigComboBox<String>();
        timestampColumn.setName("sqlbridge-standardgroup-timestampcol");
        timestampColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        timestampColumn.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TIMESTAMP_COLUMN));
        timestampColumn.setEditable(true);
        timestampColumn.setEnabled(false);
        this.add(timestampColumn, "growx, wrap");

        storeQualityCode = new ConfigCheckbox("fsql.groups.config.StoreQuality");
        storeQualityCode.setName("sqlbridge-standardgroup-storequality");
        storeQualityCode.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_QUALITY));
        this.add(storeQualityCode);
               
        qualityColumn = new ConfigComboBox<String>();
        qualityColumn.setName("sqlbridge-standardgroup-qualitycol");
        qualityColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        qualityColumn.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.QUALITY_COLUMN));
        qualityColumn.setEditable(true);
        qualityColumn.setEnabled(false);
        this.add(qualityColumn, "growx, wrap");

        deleteOlderEnabled = new ConfigCheckbox("fsql.groups.config.DeleteOlderEnabled");
        deleteOlderEnabled.setName("sqlbridge-standardgroup-deleteoldrec");
        deleteOlderEnabled.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.DELETE_OLD_RECORDS));

        this.add(deleteOlderEnabled, "span 3 1, wrap");
        
        // setCommitsOnValidEdit(true) pushes each valid keystroke into the bound value instead of
        // waiting for focus loss, and the value class makes the committed value a Double, e.g.
        // typing "2.5" commits 2.5.
        NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        urFmt.setValueClass(Double.class);
        urFmt.setCommitsOnValidEdit(true);
        
        deleteOlderTime = new ConfigFormattedTextField<Double>(urFmt);
        deleteOlderTime.setName("sqlbridge-standardgroup-deleteoldtime");
        deleteOlderTime.setEnabled(false);
        deleteOlderTime.setColumns(3);
        deleteOlderTime.setBinder(new PropertyBinder<Double>(controller, CommonGroupProperties.DELETE_RECORDS_TIME));
        // The 19px gap indents the time field under the delete checkbox, and "split 2" places the
        // units combo in the same cell.
        this.add(deleteOlderTime, "gap 19px, alignx leading, span 3 1, split 2");
        
        deleteOlderUnits = new ConfigComboBox<TimeUnits>();
        deleteOlderUnits.setName("sqlbridge-standardgroup-deleteoldunits");
        deleteOlderUnits.setEnabled(false);
        // Retention units are limited to minutes, days, months and years.
        deleteOlderUnits.setModel(new DefaultComboBoxModel<TimeUnits>(new TimeUnits[] {TimeUnits.MIN, TimeUnits.DAY, TimeUnits.MONTH, TimeUnits.YEAR}));
        deleteOlderUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
        deleteOlderUnits.setBinder(new PropertyBinder<TimeUnits>(controller, CommonGroupProperties.DELETE_RECORDS_UNITS));
        this.add(deleteOlderUnits, "wrap");
            
        StandardTableWriteModePanel panel = new StandardTableWriteModePanel(controller);
        panel.setName("sqlbridge-standardgroup-writepanel");
        // A height of 150 gives the write-mode panel a base size, while "grow, push" on the next
        // line lets it take any remaining space in the form.
        panel.setPreferredSize(new Dimension(50,150));
        
        this.add(panel, "span 3 1, grow, push");


        // Must run after all the fields are assigned, since the listeners capture the checkbox and
        // dependent component references.
        initDataBindings();
    }
    
    /**
     * This method holds the static UI/data bindings for some of the visual interface items.
     */
    protected void initDataBindings() {
    	// Each listener is given the components that depend on that checkbox, so toggling the
    	// checkbox changes whether those components are enabled.
    	deleteOlderEnabled.addItemListener(new SelectEnabledBindItemListener(new Component[]{deleteOlderTime, deleteOlderUnits}));
    	storeTimestamp.addItemListener(new SelectEnabledBindItemListener(new Component[]{timestampColumn}));
    	customIndex.addItemListener(new SelectEnabledBindItemListener(new Component[]{indexColumn}));
    	storeQualityCode.addItemListener(new SelectEnabledBindItemListener(new Component[]{qualityColumn}));
    }
    
    /**
     * Wrapper method covering over the enabled property for each part of the form's main subpanel. 
     */
    public void setPanelEnabled(boolean enabled) {
    	// The loop blindly sets every direct child, including the dependent fields, so the lines
    	// below must come after it to reapply the checkbox rules. Example: enabled is true and
    	// deleteOlderEnabled is unchecked, so the loop enables deleteOlderTime and the next line
    	// disables it again.
    	for (Component c: getComponents()) c.setEnabled(enabled);
    	deleteOlderTime.setEnabled(enabled && deleteOlderEnabled.isSelected());
    	deleteOlderUnits.setEnabled(enabled && deleteOlderEnabled.isSelected());
    	timestampColumn.setEnabled(enabled && storeTimestamp.isSelected());
    	indexColumn.setEnabled(enabled && customIndex.isSelected());
    	qualityColumn.setEnabled(enabled && storeQualityCode.isSelected());
    	
    	// The button follows its action's enabled state, so the action has to be updated too, not
    	// just the button component.
    	queryBrowserAction.setEnabled(enabled);
    }
}
