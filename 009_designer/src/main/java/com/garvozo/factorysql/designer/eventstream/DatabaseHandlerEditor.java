/*
 * Builds the Swing form for editing a database event-stream handler and wires each control to a
 * DatabaseHandlerEditorViewModel through SwingBinders. The constructor builds the two table
 * panels, lays out the form, then creates the view model and binds it, so every control exists
 * before any binding runs. The view model holds the state: controls display its observable values
 * and send user edits back through setter callbacks. initialize and getConfig hand the handler's
 * JSON configuration to and from the view model, and dispose releases the bindings before removing
 * the children.
 */
package com.garvozo.factorysql.designer.eventstream;

import static com.garvozo.ignition.common.BundleUtil.i18n;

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
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.gui.border.DividerBorder;
import com.garvozo.ignition.designer.mvvm.DefaultViewModelSwingWorkerExecutor;
import com.garvozo.ignition.designer.mvvm.View;
import com.garvozo.ignition.designer.mvvm.binders.swing.BinderContext;
import com.garvozo.ignition.designer.mvvm.binders.swing.SwingBinders;
import com.garvozo.ignition.designer.mvvm.gui.TablePanel;
import com.garvozo.ignition.designer.mvvm.messagedisplay.MessageDisplayComboBox;
import com.garvozo.ignition.designer.util.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class DatabaseHandlerEditor extends HandlerEditor implements View<DatabaseHandlerEditorViewModel> {

    /**
     * Its choices come from vm.datasources(), and a user selection goes back through
     * vm::setDatasource.
     */
    private final MessageDisplayComboBox<String> databases = new MessageDisplayComboBox<>();
    private final JComboBox<DatabaseHandlerConfig.Mode> modes = new JComboBox<>();
    /**
     * Made editable in the constructor so a table name missing from the list can be typed;
     * bindEditable later keeps this flag in step with vm.tableNamesEditable().
     */
    private final MessageDisplayComboBox<String> tableNames = new MessageDisplayComboBox<>();
    private final JCheckBox autoCreateTable = new JCheckBox(i18n("EventStream.Handlers.Database.Table.AutomaticallyCreate"));
    private final JCheckBox timestampEnabled = new JCheckBox(i18n("EventStream.Handlers.Database.StoreTimestampTo"));
    private final ReloadIconButton timestampColumnsRefresh = ReloadIconButton.create();
    private final ReloadIconButton tableNamesRefresh = ReloadIconButton.create();
    private final JCheckBox bypassStoreAndForwardSystem = new JCheckBox(i18n("EventStream.Handlers.Database.BypassStoreAndForwardSystem"));

    private final MessageDisplayComboBox<String> timestampColumns = new MessageDisplayComboBox<>();
    /**
     * Built in the constructor rather than at declaration because the table model needs the
     * context's function factory.
     */
    private final TablePanel<DatabaseColumnMappingItem> columnMapping;
    private final TablePanel<DatabaseWhereClauseItem> whereClause;
    /**
     * Shown and hidden together with whereClausePanel through the same whereClausesAreVisible
     * binding.
     */
    private final JPanel dividerPanel;
    private final JPanel whereClausePanel;

    /**
     * Initialized at declaration, so it already exists when initializeUI calls createPreviewPanel
     * from the constructor.
     */
    private final JTextArea preview = createPreviewComponent();
    private final DatabaseHandlerEditorViewModel viewModel;

    /**
     * Order matters: whereClausePanel and dividerPanel must exist before initializeUI adds them,
     * and bindUI runs last because it needs both the laid-out controls and the view model.
     */
    public DatabaseHandlerEditor(EventStreamContext context) {
        columnMapping = new TablePanel<>(new DatabaseColumnMappingTable(context.functionFactory()));
        whereClause = new TablePanel<>(new DatabaseWhereClauseTable(context.functionFactory()));
        tableNames.setEditable(true);
        timestampColumns.setEditable(true);
        whereClausePanel = createWhereClausePanel();
        dividerPanel = new JPanel();
        // The divider carries only this border; createTablePanels fixes its height at 16.
        dividerPanel.setBorder(DividerBorder.fromString("t 8 16"));
        initializeUI();
        viewModel = new DatabaseHandlerEditorViewModel(new DefaultViewModelSwingWorkerExecutor());
        bindUI(viewModel);
    }

    private void initializeUI() {
        // Two columns in one size group ("sg a") stay equal in width, and "wrap 2" fills them two
        // components per row. Of the nine rows, only the eighth grows, and that row holds the
        // table panels.
        setLayout(new MigLayout(
            "ins 0, fillx, gapx 16, gapy 8, wrap 2",
            "[sg a, grow][sg a, grow]",
            "[][][][][][][][grow][]"
        ));

        add(HeaderLabel.forKey("EventStream.Handlers.Database.Settings", HeaderLabel.DEFAULT_FONT), "span 2");
        add(new JLabel(i18n("words.database")), "");
        // "wrap 4" ends the row with a 4-pixel gap instead of the default 8, so each label sits
        // close to the control below it.
        add(new JLabel(i18n("words.mode")), "wrap 4");
        add(databases, "grow");
        add(modes, "grow");
        // The row ends after this single label, which leaves the second column of this row empty.
        add(new JLabel(i18n("EventStream.Handlers.Database.Table.Name")), "wrap 4");
        // "split 2" puts the combo and its refresh button in one cell, and autoCreateTable takes
        // the second column.
        add(tableNames, "split 2, grow");
        add(tableNamesRefresh);
        add(autoCreateTable, "grow, wrap 16");
        // "split 3" packs the checkbox, the timestamp combo and its refresh button into one cell.
        add(timestampEnabled, "split 3");
        add(timestampColumns, "grow");
        add(timestampColumnsRefresh, "wrap");
        add(bypassStoreAndForwardSystem, "wrap");
        add(createTablePanels(), "grow, span 2");
        add(createPreviewPanel(), "grow, span 2");

        UIUtils.adjustSizeForAllComponents(this);
    }

    private JPanel createTablePanels() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 8, wrap 1", "[grow]", ""));
        // Hidden at first; its visibility is later bound to vm.whereClausesAreVisible().
        whereClausePanel.setVisible(false);

        JPanel columnMappingPanel = createColumnMappingPanel();
        // "10:214" sets a 10-pixel minimum and a 214-pixel preferred height, and "push" lets the
        // panel take extra vertical space.
        panel.add(columnMappingPanel, "height 10:214, grow, push");
        // "16:16:16" fixes the divider at 16 pixels. With "hidemode 3", a hidden component and its
        // gaps take no space.
        panel.add(dividerPanel, "height 16:16:16, hidemode 3, grow");
        panel.add(whereClausePanel, "height 10:214, hidemode 3, grow, push");

        return panel;
    }

    private JTextArea createPreviewComponent() {
        // The size overrides always report a width of 100 but keep Swing's height. With line
        // wrapping on, a long preview therefore never widens the form; the actual width comes from
        // the BorderLayout center it fills.
        JTextArea textArea = new JTextArea() {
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

            private static Dimension getWidthAdjustedDimension(Dimension dimension) {
                return new Dimension(100, dimension.height);
            }
        };

        textArea.setBackground(IgnitionLookAndFeel.Colors.ButtonBackground);
        // Read-only: the text comes only from the one-way binding to vm.previewText().
        textArea.setEditable(false);
        textArea.setBorder(new EmptyBorder(5, 5, 5, 5));
        textArea.setLineWrap(true);

        return textArea;
    }

    private JPanel createColumnMappingPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 4, wrap 1", "[grow]", "[][grow]"));
        panel.add(new JLabel(i18n("EventStream.Handlers.Database.Table.Column.Mapping")));
        // "10:10" keeps the table's own minimum and preferred height small, so the enclosing
        // panel's "10:214" decides the size and "grow, push" fills the rest.
        panel.add(columnMapping, "height 10:10, grow, push");
        UIUtils.adjustSizeForAllComponents(panel);
        return panel;
    }

    private JPanel createWhereClausePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, gapx 0, gapy 4, wrap 1", "[grow]", "[][grow]"));
        panel.add(new JLabel(i18n("EventStream.Handlers.Database.Sql.WhereClause.Configuration")));
        panel.add(whereClause, "height 10:10, grow, push");
        UIUtils.adjustSizeForAllComponents(panel);
        return panel;
    }

    private JPanel createPreviewPanel() {
        Border lineBorder = BorderFactory.createLineBorder(IgnitionLookAndFeel.Colors.Border);
        TitledBorder titleBorder = new TitledBorder(lineBorder, i18n("EventStream.Handlers.Database.Sql.Preview"));
        titleBorder.setTitleColor(IgnitionLookAndFeel.Colors.Border);

        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(preview, BorderLayout.CENTER);
        previewPanel.setBorder(titleBorder);

        return previewPanel;
    }

    /**
     * Relies on the view model already built by the constructor; the JSON is handed to it
     * unchanged.
     */
    public void initialize(EventStreamContext context, JsonObject handlerConfig) {
        viewModel.initialize(context, handlerConfig);
    }

    /**
     * Returns whatever the view model builds from its current state; this editor adds nothing.
     */
    public JsonObject getConfig() {
        return viewModel.getConfig();
    }

    @Override
    public void bindUI(DatabaseHandlerEditorViewModel vm) {
        // The context is attached to this component, and dispose releases it through
        // BinderContext.disposeAndClean(this).
        BinderContext subscriptionContext = BinderContext.getIfAbsentCreateThenAddComponent(this);
        SwingBinders.bind(databases, vm.datasources(), subscriptionContext);
        SwingBinders.bindSelection(databases, vm.selectedDatasource(), vm::setDatasource, subscriptionContext);
        SwingBinders.bind(tableNames, vm.tableNames(), subscriptionContext);
        SwingBinders.bindEditable(tableNames, vm.tableNamesEditable(), subscriptionContext);
        SwingBinders.bindSelection(tableNames, vm.selectedTableName(), vm::setTable, subscriptionContext);
        // The Runnable cast picks the bind overload that runs the refresh action when the button
        // is pressed.
        SwingBinders.bind(tableNamesRefresh, (Runnable) vm::onTableNamesRefresh, subscriptionContext);
        SwingBinders.bind(modes, vm.modes(), subscriptionContext);
        SwingBinders.bindSelection(modes, vm.selectedMode(), vm::setMode, subscriptionContext);
        SwingBinders.bind(autoCreateTable, vm.autoCreateTableEnabled(), vm::setAutoCreateTableEnabled, subscriptionContext);
        SwingBinders.bind(timestampColumns, vm.timestampColumns(), subscriptionContext);
        SwingBinders.bindEditable(timestampColumns, vm.timestampColumnsEditable(), subscriptionContext);
        // timestampColumnEnabled drives three controls: it enables this combo and the refresh
        // button, and two-way binds the timestampEnabled checkbox.
        SwingBinders.bindEnabled(timestampColumns, vm.timestampColumnEnabled(), subscriptionContext);
        SwingBinders.bindSelection(timestampColumns, vm.selectedTimestampColumn(), vm::setTimestampColumn, subscriptionContext);
        SwingBinders.bind(timestampColumnsRefresh, (Runnable) vm::onTimestampColumnsRefresh, subscriptionContext);
        SwingBinders.bindEnabled(timestampColumnsRefresh, vm.timestampColumnEnabled(), subscriptionContext);
        SwingBinders.bind(timestampEnabled, vm.timestampColumnEnabled(), vm::setTimestampColumnEnabled, subscriptionContext);
        // The where-clause panel takes two sources, one for editing rows and one for reordering
        // them.
        whereClause.bindUI(vm.getWhereClauseBindingSource(), vm.getWhereClauseReorderBindingSource());
        SwingBinders.bindVisibility(whereClausePanel, vm.whereClausesAreVisible(), subscriptionContext);
        // Edits in the table are reported through vm::whereClauseUpdated, while the rows shown
        // come from vm.whereClauses().
        SwingBinders.bind(whereClause.getTable(), vm.whereClauses(), vm::whereClauseUpdated, subscriptionContext);
        SwingBinders.bindSelection(whereClause.getTable(), vm.selectedWhereClause(), vm::setSelectedWhereClause, subscriptionContext);
        // Wired the same way as the where-clause table, using the column-mapping sources and
        // callbacks.
        columnMapping.bindUI(vm.getColumnMappingBindingSource(), vm.getColumnMappingReorderBindingSource());
        SwingBinders.bind(columnMapping.getTable(), vm.columnMappings(), vm::columnMappingUpdated, subscriptionContext);
        SwingBinders.bindSelection(columnMapping.getTable(), vm.selectedColumnMapping(), vm::setColumnMapping, subscriptionContext);
        SwingBinders.bind(bypassStoreAndForwardSystem, vm.bypassStoreForward(), vm::setBypassStoreAndForward, subscriptionContext);
        SwingBinders.bindVisibility(dividerPanel, vm.whereClausesAreVisible(), subscriptionContext);
        // The null callback makes the preview display-only: view-model changes reach the text
        // area, but nothing is sent back.
        SwingBinders.bind(preview, vm.previewText(), null, subscriptionContext);
        // The three combos are added to the context so dispose() releases them with the bindings.
        subscriptionContext.addDisposable(databases);
        subscriptionContext.addDisposable(tableNames);
        subscriptionContext.addDisposable(timestampColumns);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The view model is told after Swing's enabled flag changes, so it can adjust the state
        // the controls are bound to.
        viewModel.onEnabled(enabled);
    }

    public void dispose() {
        // Bindings are released before the children are removed, so no subscription still points
        // at the detached controls.
        BinderContext.disposeAndClean(this);
        removeAll();
    }
}
