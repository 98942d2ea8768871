/*
 * Builds the designer form for a historical group: execution schedule, data source, target table,
 * optional custom index, timestamp and quality columns, and deletion of old records. Most input
 * controls are tied to one CommonGroupProperties entry through a binder on the shared
 * ConfigController, so edits go to that controller rather than to fields here. The table and
 * column list models are all built from the same SchemaContext, taken from the group controller.
 * initComponents creates and lays out everything in MigLayout order, then initDataBindings
 * attaches checkbox listeners to the dependent controls it has already created.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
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
 * Config panel for historical group properties
 */
public class HistoricalGroupActionPanel extends JPanel {
    /**
     * Supplies the binders, the schema context, the execution schedule panel and the query browser
     * action used throughout initComponents.
     */
    private final ConfigController controller;
    /**
     * Except tableName, these controls are kept as fields because initDataBindings needs them
     * after initComponents has built them.
     */
    private ConfigCheckbox deleteOlderEnabled;
    private ConfigFormattedTextField<Double> deleteOlderTime;
    private ConfigComboBox<TimeUnits> deleteOlderUnits;
    private ConfigComboBox<String> tableName;
    private ConfigCheckbox storeTimestamp;
    private ConfigCheckbox storeQualityCode;
    private ConfigComboBox<String> timestampColumn;
    private ConfigComboBox<String> qualityColumn;
    private ConfigCheckbox customIndex;
    private ConfigComboBox<String> indexColumn;

    public HistoricalGroupActionPanel(ConfigController controller) {
        this.controller = controller;
        initComponents();
    }
    
    protected HistoricalGroupActionPanel() {
        this(null);
    }
    
    private void initComponents() {
        setLayout(new MigLayout(""));
        
        // Fetched once and handed to the table list model and every column list model below, so
        // all of those lists draw from the same schema context.
        SchemaContext schemaCtx = controller.getProjectController().getGroupController().getSchemaContext();
                
        JLabel lblUpdateRate = new LocalizedLabel("fsql.groups.config.UpdateRate");
        add(lblUpdateRate, "span 3 1, wrap");
        
        ExecutionSchedulePanel execPanel = new ExecutionSchedulePanel(controller);
        execPanel.setName("sqlbridge-histroup-execschedule");
        add(execPanel, "growx, span 3 1, wrap");
        
        JLabel lblDataSource = new LocalizedLabel("fsql.groups.config.DataSource");
        add(lblDataSource, "span 2 1, wrap");
        
        ConfigDatasourceComboBox comboBox = new ConfigDatasourceComboBox();
        comboBox.setName("sqlbridge-histgroup-datasource");
        comboBox.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.DATA_SOURCE));
        add(comboBox, "span 3 1,growx, wrap");
        
        JLabel lblTableName = new LocalizedLabel("fsql.groups.config.TableName");
        add(lblTableName, "span 3 1, wrap");        
        
        tableName = new ConfigComboBox<String>();
        tableName.setName("sqlbridge-histgroup-tablename");
        tableName.setEditable(true);
        tableName.setModel(new TableListComboBoxModel(schemaCtx));

        tableName.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TABLE_NAME));
        // split 2 makes this combo share its three-column cell with the query browser button added
        // next, and the button's wrap ends the row.
        add(tableName, "split 2, span 3 1, growx");
        
        // The action reads DATA_SOURCE and TABLE_NAME from the controller at click time, so the
        // query browser opens on the values current at that moment, not those present when the
        // panel was built.
        Action queryBrowserAction = new ConfigAction(controller, null, VectorIcons.get("db-query-browser")) {
            @Override
            public void actionPerformed(ActionEvent e) {        
                HistoricalGroupActionPanel.this.controller.getProjectController().getDesignerContext().getQueryBrowserPanel().runDefaultView(
                    getController().getPropertyValue(CommonGroupProperties.DATA_SOURCE),
                    getController().getPropertyValue(CommonGroupProperties.TABLE_NAME));
            }        
        };
        // Starts disabled, and nothing in this panel enables it afterwards.
        queryBrowserAction.setEnabled(false);
        JButton queryBrowserButton = new JideButton(queryBrowserAction);
        queryBrowserButton.setName("sqlbridge-histgroup-querybrowser");
        add(queryBrowserButton, "wrap");
        
        ConfigCheckbox autoCreateTable = new ConfigCheckbox("fsql.groups.config.AutoCreateTable");
        autoCreateTable.setName("sqlbridge-histgroup-autocreatetable");
        autoCreateTable.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.AUTO_CREATE_TABLE));
        add(autoCreateTable, "span 2 1, wrap");
        
        customIndex = new ConfigCheckbox("fsql.groups.config.UseCustomIndex");
        customIndex.setName("sqlbridge-histgroup-usecustomindex");
        // The diamond lets the binder's value type be inferred from CUSTOM_INDEX_COLUMN instead of
        // being written out as for the other checkboxes.
        customIndex.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.CUSTOM_INDEX_COLUMN));
        add(customIndex, "span 2");
        
        indexColumn = new ConfigComboBox<String>();
        indexColumn.setName("sqlbridge-histgroup-indexcolumn");
        // Each column combo gets its own ColumnListComboBoxModel over the shared schema context,
        // because a Swing combo box model holds the selected item and a shared instance would make
        // the three combos show one selection.
        indexColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        // Unlike the other controls, this combo uses CustomIndexBinder, which is built from the
        // controller alone with no property key.
        indexColumn.setBinder(new CustomIndexBinder(controller));        
        indexColumn.setEditable(true);
        // Created disabled, like the timestamp and quality column combos; initDataBindings later
        // hands it to the listener on customIndex.
        indexColumn.setEnabled(false);
        add(indexColumn, "growx, wrap");
        
        storeTimestamp = new ConfigCheckbox("fsql.groups.config.StoreTimestamp");
        storeTimestamp.setName("sqlbridge-histgroup-storetimestamp");
        storeTimestamp.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_TIMESTAMP));
        add(storeTimestamp, "span 2");
        
        timestampColumn = new ConfigComboBox<String>();
        timestampColumn.setName("sqlbridge-histgroup-timestampcol");
        timestampColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        timestampColumn.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TIMESTAMP_COLUMN));
        timestampColumn.setEditable(true);
        timestampColumn.setEnabled(false);
        add(timestampColumn, "wrap,growx");
        
        storeQualityCode = new ConfigCheckbox("fsql.groups.config.StoreQuality");
        storeQualityCode.setName("sqlbridge-histgroup-storequality");
        storeQualityCode.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.STORE_QUALITY));
        add(storeQualityCode, "span 2");
        
        qualityColumn = new ConfigComboBox<String>();
        qualityColumn.setName("sqlbridge-histgroup-qualitycol");
        qualityColumn.setModel(new ColumnListComboBoxModel(schemaCtx));
        qualityColumn.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.QUALITY_COLUMN));
        qualityColumn.setEditable(true);
        qualityColumn.setEnabled(false);
        add(qualityColumn, "wrap, growx");
        
        deleteOlderEnabled = new ConfigCheckbox("fsql.groups.config.DeleteOlderEnabled");
        deleteOlderEnabled.setName("sqlbridge-histgroup-deleteoldrec");
        deleteOlderEnabled.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.DELETE_OLD_RECORDS));
        add(deleteOlderEnabled, "span 3 1, wrap");
        
        // Text is parsed with the default locale's number format into a Double; committing on each
        // valid edit updates the field's value while the user types, rather than waiting for Enter
        // or focus loss.
        NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        urFmt.setValueClass(Double.class);
        urFmt.setCommitsOnValidEdit(true);        
        
        deleteOlderTime = new ConfigFormattedTextField<Double>(urFmt);
        deleteOlderTime.setName("sqlbridge-histgroup-deleteoldtime");
        deleteOlderTime.setEnabled(false);
        deleteOlderTime.setColumns(3);
        deleteOlderTime.setBinder(new PropertyBinder<Double>(controller, CommonGroupProperties.DELETE_RECORDS_TIME));
        // skip 1 leaves the first column empty so the time field sits indented under its checkbox,
        // and split lets the units combo share the same cell.
        add(deleteOlderTime, "skip 1, span 2 1, split");

        deleteOlderUnits = new ConfigComboBox<TimeUnits>();
        deleteOlderUnits.setName("sqlbridge-histgroup-deleteoldunits");
        deleteOlderUnits.setEnabled(false);
        // The retention age offers only minutes, days, months and years, a different set from the
        // millisecond-to-day units of the update rate in MultiselectActionPanel.
        deleteOlderUnits.setModel(new DefaultComboBoxModel<TimeUnits>(
                new TimeUnits[]{TimeUnits.MIN, TimeUnits.DAY, TimeUnits.MONTH, TimeUnits.YEAR }));
        // Each TimeUnits constant is shown as localized text under fsql.timeunits instead of its
        // enum name.
        deleteOlderUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
        deleteOlderUnits.setBinder(new PropertyBinder<TimeUnits>(controller, CommonGroupProperties.DELETE_RECORDS_UNITS));
        add(deleteOlderUnits, "wrap");
        
        // Must come last, because the listeners receive the dependent controls in arrays, and
        // those fields have to be assigned before the arrays are built.
        initDataBindings();
    }
    
    /**
     * Protected and called from initComponents during construction, so a subclass override runs
     * before that subclass's own fields are initialized. Each listener is given the components its
     * checkbox governs; deleteOlderEnabled governs both the time field and its units combo.
     */
    protected void initDataBindings() {
        deleteOlderEnabled.addItemListener(
            new SelectEnabledBindItemListener(new Component[]{ deleteOlderTime, deleteOlderUnits }));
        storeTimestamp.addItemListener(
            new SelectEnabledBindItemListener(new Component[]{ timestampColumn }));
        storeQualityCode.addItemListener(
            new SelectEnabledBindItemListener(new Component[]{ qualityColumn }));
        customIndex.addItemListener(
            new SelectEnabledBindItemListener(new Component[]{ indexColumn }));
        
    }
}
