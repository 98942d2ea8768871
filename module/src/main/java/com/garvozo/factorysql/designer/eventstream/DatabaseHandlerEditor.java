/*
 * Builds the settings form for a database event-stream handler and ties every control to a
 * DatabaseHandlerEditorViewModel. The form holds the datasource, mode, table name, timestamp
 * column, a store-and-forward bypass, column-mapping and where-clause tables, and an HTML SQL
 * preview. The constructor must run in order: create the tables, lay out the form, create the view
 * model, then bind. Once bound, the view model owns all state: initialize loads JSON into it,
 * getConfig reads JSON back, and setEnabled forwards to it. dispose releases every binding
 * registered on the shared BinderContext before removing the child components.
 */
package com.garvozo.factorysql.designer.eventstream;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.handler.HandlerEditor;
import com.garvozo.factorysql.designer.eventstream.columnmapping.DatabaseColumnMappingItem;
import com.garvozo.factorysql.designer.eventstream.columnmapping.DatabaseColumnMappingTable;
import com.garvozo.factorysql.designer.eventstream.whereclause.DatabaseWhereClauseItem;
import com.garvozo.factorysql.designer.eventstream.whereclause.DatabaseWhereClauseTable;
import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.util.gui.HeaderLabel;
import com.garvozo.ignition.client.util.gui.ReloadIconButton;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.gui.border.DividerBorder;
import com.garvozo.ignition.designer.gui.validation.validators.ExpressionValueSyntaxValidator;
import com.garvozo.ignition.designer.mvvm.DefaultViewModelSwingWorkerExecutor;
import com.garvozo.ignition.designer.mvvm.View;
import com.garvozo.ignition.designer.mvvm.binders.swing.BinderContext;
import com.garvozo.ignition.designer.mvvm.binders.swing.SwingBinders;
import com.garvozo.ignition.designer.mvvm.gui.TablePanel;
import com.garvozo.ignition.designer.mvvm.messagedisplay.MessageDisplayComboBox;
import com.garvozo.ignition.designer.util.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as both the handler editor the event-stream designer hosts and the MVVM view; it keeps no
 * state of its own beyond the Swing components.
 */
public class DatabaseHandlerEditor extends HandlerEditor implements View<DatabaseHandlerEditorViewModel> {
    private final MessageDisplayComboBox<String> databases = new MessageDisplayComboBox<>();
    private final JComboBox<DatabaseHandlerConfig.Mode> modes = new JComboBox<>();
    private final MessageDisplayComboBox<String> tableNames = new MessageDisplayComboBox<>();
    private final JCheckBox autoCreateTable = new JCheckBox(
        BundleUtil.i18n("EventStream.Handlers.Database.Table.AutomaticallyCreate"));
    private final JCheckBox timestampEnabled = new JCheckBox(
        BundleUtil.i18n("EventStream.Handlers.Database.StoreTimestampTo"));
    private final ReloadIconButton timestampColumnsRefresh = ReloadIconButton.create();
    private final ReloadIconButton tableNamesRefresh = ReloadIconButton.create();
    private final JCheckBox bypassStoreAndForwardSystem = new JCheckBox(
        BundleUtil.i18n("EventStream.Handlers.Database.BypassStoreAndForwardSystem"));
    private final MessageDisplayComboBox<String> timestampColumns = new MessageDisplayComboBox<>();
    /**
     * Assigned in the constructor because the table needs the context's function factory and the
     * expression checker.
     */
    private final TablePanel<DatabaseColumnMappingItem> columnMapping;
    private final TablePanel<DatabaseWhereClauseItem> whereClause;
    /**
     * Sits between the two tables and is shown or hidden by the same view-model flag as
     * whereClausePanel, so the divider never appears without the where-clause table.
     */
    private final JPanel dividerPanel;
    private final JPanel whereClausePanel;
    /**
     * Built during field initialization, before the constructor body runs; createPreviewComponent
     * reads no other field, so this order is harmless.
     */
    private final JEditorPane preview = createPreviewComponent();
    private final DatabaseHandlerEditorViewModel viewModel;

    public DatabaseHandlerEditor(EventStreamContext context) {
        // Both tables share this checker, so every expression they validate goes through the same
        // context.rpc().validateExpression call.
        ExpressionValueSyntaxValidator.ExpressionChecker checker = (ExpressionValue exp) -> context.rpc()
            .validateExpression(exp);

        columnMapping = new TablePanel<>(new DatabaseColumnMappingTable(context.functionFactory(), checker));
        whereClause = new TablePanel<>(new DatabaseWhereClauseTable(context.functionFactory(), checker));
        tableNames.setEditable(true);
        timestampColumns.setEditable(true);

        // Must exist before initializeUI, because createTablePanels adds this panel and hides it.
        whereClausePanel = createWhereClausePanel();
        dividerPanel = new JPanel();
        dividerPanel.setBorder(DividerBorder.fromString("t 8 16"));
        initializeUI();

        // Created only after layout, because bindUI attaches to components that must already be in
        // place.
        viewModel = new DatabaseHandlerEditorViewModel(new DefaultViewModelSwingWorkerExecutor());
        bindUI(viewModel);
    }

    private void initializeUI() {
        // The two "sg a" columns share a size group, so they stay equal in width. Of the nine
        // rows, only the eighth grows: header, labels, combos, table-name label, table-name row,
        // timestamp row, bypass row, then the table panels and the preview.
        setLayout(new MigLayout("ins 0, fillx, gapx 16, gapy 8, wrap 2", "[sg a, grow][sg a, grow]",
            "[][][][][][][][grow][]"));

        add(HeaderLabel.forKey("EventStream.Handlers.Database.Settings", HeaderLabel.DEFAULT_FONT), "span 2");

        add(new JLabel(BundleUtil.i18n("words.database")), "");
        add(new JLabel(BundleUtil.i18n("words.mode")), "wrap 4");
        add(databases, "grow");
        add(modes, "grow");

        // "wrap 4" ends the row after this one cell, leaving column two empty and putting a
        // 4-pixel gap before the combo row.
        add(new JLabel(BundleUtil.i18n("EventStream.Handlers.Database.Table.Name")), "wrap 4");
        // "split 2" puts the editable combo and its reload button into the first column's single
        // cell.
        add(tableNames, "split 2, grow");
        add(tableNamesRefresh);
        add(autoCreateTable, "grow, wrap 16");

        // The checkbox, combo and reload button share one cell; the "wrap" after the button leaves
        // the second column empty.
        add(timestampEnabled, "split 3");
        add(timestampColumns, "grow");
        add(timestampColumnsRefresh, "wrap");
        add(bypassStoreAndForwardSystem, "wrap");

        add(createTablePanels(), "grow, span 2");
        JPanel previewPanel = createPreviewPanel();
        add(previewPanel, "grow, span 2");
        UIUtils.adjustSizeForAllComponents(this, List.of(previewPanel));
    }

    private JPanel createTablePanels() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 8, wrap 1", "[grow]", ""));
        // Starts hidden; the visibility binding set up in bindUI takes over once the view model
        // reports its state.
        whereClausePanel.setVisible(false);

        JPanel columnMappingPanel = createColumnMappingPanel();
        // Minimum 10 and preferred 214 pixels, so the table can shrink to 10 when space is short.
        panel.add(columnMappingPanel, "height 10:214, grow, push");
        // With "hidemode 3", a hidden divider or where-clause panel takes no space, so the
        // column-mapping table gets the freed height.
        panel.add(dividerPanel, "height 16:16:16, hidemode 3, grow");
        panel.add(whereClausePanel, "height 10:214, hidemode 3, grow, push");

        return panel;
    }

    private JEditorPane createPreviewComponent() {
        // Every size query reports a fixed width of 100 and keeps the real height. For example, a
        // preferred size of 640×80 becomes 100×80, so long SQL lines cannot widen the form; the
        // "grow" constraint still stretches the pane to the available width.
        JEditorPane pane = new JEditorPane("text/html", "") {
            @Override
            public Dimension getPreferredSize() {
                return getWidthAdjustedDimension(super.getPreferredSize());
            }

            @Override
            public Dimension getMaximumSize() {
                return getWidthAdjustedDimension(super.getMaximumSize());
            }

            @Override
            public Dimension getMinimumSize() {
                return getWidthAdjustedDimension(super.getMinimumSize());
            }

            private static Dimension getWidthAdjustedDimension(Dimension size) {
                return new Dimension(100, size.height);
            }
        };
        // The stylesheet is installed before any text arrives, so the HTML that the binding pushes
        // in later is styled with it.
        DatabaseSqlPreviewCreator.installStyleSheet(pane);
        pane.setBackground(IgnitionLookAndFeel.Colors.ButtonBackground);
        pane.setEditable(false);
        pane.setBorder(new EmptyBorder(5, 5, 5, 5));
        return pane;
    }

    private JPanel createColumnMappingPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 4, wrap 1", "[grow]", "[][grow]"));
        panel.add(new JLabel(BundleUtil.i18n("EventStream.Handlers.Database.Table.Column.Mapping")));
        // A preferred height of 10 stops the table from asking for its full content height; "grow,
        // push" makes it fill whatever height the parent gives it.
        panel.add(columnMapping, "height 10:10, grow, push");
        UIUtils.adjustSizeForAllComponents(panel);
        return panel;
    }

    private JPanel createWhereClausePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 4, wrap 1", "[grow]", "[][grow]"));
        panel.add(new JLabel(BundleUtil.i18n("EventStream.Handlers.Database.Sql.WhereClause.Configuration")));
        panel.add(whereClause, "height 10:10, grow, push");
        UIUtils.adjustSizeForAllComponents(panel);
        return panel;
    }

    private JPanel createPreviewPanel() {
        Border lineBorder = BorderFactory.createLineBorder(IgnitionLookAndFeel.Colors.Border);
        TitledBorder titleBorder = new TitledBorder(lineBorder,
            BundleUtil.i18n("EventStream.Handlers.Database.Sql.Preview"));
        titleBorder.setTitleColor(IgnitionLookAndFeel.Colors.Border);
        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(preview, BorderLayout.CENTER);
        previewPanel.setBorder(titleBorder);
        return previewPanel;
    }

    /**
     * Loading the handler's JSON is left entirely to the view model; the bound controls update
     * through their bindings.
     */
    public void initialize(EventStreamContext context, JsonObject json) {
        viewModel.initialize(context, json);
    }

    /**
     * Returns the view model's JSON, so edits count only after the bindings have pushed them into
     * the view model.
     */
    public JsonObject getConfig() {
        return viewModel.getConfig();
    }

    @Override
    public void bindUI(DatabaseHandlerEditorViewModel vm) {
        // The context is attached to this component and collects every binding below, which lets
        // dispose release them in one call.
        BinderContext context = BinderContext.getIfAbsentCreateThenAddComponent(this);
        SwingBinders.bind(databases, vm.datasources(), context);
        // Options come from datasources(); a user selection is pushed back through setDatasource,
        // and selectedDatasource() drives the shown choice.
        SwingBinders.bindSelection(databases, vm.selectedDatasource(), vm::setDatasource, context);

        SwingBinders.bind(tableNames, vm.tableNames(), context);
        SwingBinders.bindEditable(tableNames, vm.tableNamesEditable(), context);
        SwingBinders.bindSelection(tableNames, vm.selectedTableName(), vm::setTable, context);
        // The Runnable cast picks the action overload of bind for the reload button.
        SwingBinders.bind(tableNamesRefresh, (Runnable) vm::onTableNamesRefresh, context);

        SwingBinders.bind(modes, vm.modes(), context);
        SwingBinders.bindSelection(modes, vm.selectedMode(), vm::setMode, context);
        SwingBinders.bind(autoCreateTable, vm.autoCreateTableEnabled(), vm::setAutoCreateTableEnabled, context);

        SwingBinders.bind(timestampColumns, vm.timestampColumns(), context);
        SwingBinders.bindEditable(timestampColumns, vm.timestampColumnsEditable(), context);
        // One property, timestampColumnEnabled, enables the combo and the reload button and is
        // also the checkbox state, so unchecking the box disables both.
        SwingBinders.bindEnabled(timestampColumns, vm.timestampColumnEnabled(), context);
        SwingBinders.bindSelection(timestampColumns, vm.selectedTimestampColumn(), vm::setTimestampColumn, context);
        SwingBinders.bind(timestampColumnsRefresh, (Runnable) vm::onTimestampColumnsRefresh, context);
        SwingBinders.bindEnabled(timestampColumnsRefresh, vm.timestampColumnEnabled(), context);
        SwingBinders.bind(timestampEnabled, vm.timestampColumnEnabled(), vm::setTimestampColumnEnabled, context);

        // The panel's own add, remove and reorder actions come from these two binding sources; row
        // edits and selection are bound separately below.
        whereClause.bindUI(vm.getWhereClauseBindingSource(), vm.getWhereClauseReorderBindingSource());
        SwingBinders.bindVisibility(whereClausePanel, vm.whereClausesAreVisible(), context);
        SwingBinders.bind(whereClause.getTable(), vm.whereClauses(), vm::whereClauseUpdated, context);
        SwingBinders.bindSelection(whereClause.getTable(), vm.selectedWhereClause(), vm::setSelectedWhereClause,
            context);

        columnMapping.bindUI(vm.getColumnMappingBindingSource(), vm.getColumnMappingReorderBindingSource());
        SwingBinders.bind(columnMapping.getTable(), vm.columnMappings(), vm::columnMappingUpdated, context);
        SwingBinders.bindSelection(columnMapping.getTable(), vm.selectedColumnMapping(), vm::setSelectedColumnMapping,
            context);

        SwingBinders.bind(bypassStoreAndForwardSystem, vm.bypassStoreForward(), vm::setBypassStoreAndForward, context);

        SwingBinders.bindVisibility(dividerPanel, vm.whereClausesAreVisible(), context);

        // The null setter makes this binding one-way, which matches the read-only pane.
        SwingBinders.bind(preview, vm.previewText(), null, context);

        // The three combos are registered with the context, so they are released together with
        // the bindings.
        context.addDisposable(databases);
        context.addDisposable(tableNames);
        context.addDisposable(timestampColumns);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The base state is set first, then the view model is told, so it can enable or disable
        // its own state.
        viewModel.onEnabled(enabled);
    }

    public void dispose() {
        // Bindings are released before the children are removed, so no binding is left pointing at
        // a detached component.
        BinderContext.disposeAndClean(this);
        this.removeAll();
    }
}
