/*
 * Shows the group's configured items as table rows and keeps them in step with the config
 * controller and the live value manager. refreshItems reads CONFIGURED_ITEMS from the controller
 * and keeps the non-null items the filter accepts. The inner model then serves each cell through
 * the column whose model index matches. Controller property changes and filter changes both
 * rebuild the rows. Live values can arrive on any thread, are kept in a locked map, and are
 * repainted on the event thread. Cell edits and up/down moves write back through the controller.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.actions.ItemAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.datamodels.ItemFilter;
import com.garvozo.factorysql.designer.model.livevalues.GroupValueManager;
import com.garvozo.factorysql.designer.model.livevalues.LiveValueUpdateListener;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.columns.BasicItemListColumnModel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.columns.ItemListColumn;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table of a group's configured items that pass the filter, one row per item, with the columns of
 * BasicItemListColumnModel. Each row's item id is the item's position in the group's
 * CONFIGURED_ITEMS array, which is also the id the live values are published under. Fires
 * "visibleRowsChanged" with the new row count whenever the rows are rebuilt.
 */
public class StandardItemDisplayList extends JTable implements ConfigView, LiveValueProvider, LiveValueUpdateListener {

    /**
     * Replaced only through setConfigController, which moves itemsListener from the old controller
     * to the new one; null leaves the table empty.
     */
    private ConfigController controller;
    private final ItemFilter<ItemConfig> filter;
    private final ItemTableModel model = new ItemTableModel();
    /**
     * Written by value-manager callbacks and read by columns while painting, so every access locks
     * the map; entries go away only in clearValues.
     */
    private final Map<Integer, QualifiedValue[]> liveValues = new HashMap<Integer, QualifiedValue[]>();
    /**
     * A new list is built on each refresh instead of changing this one, so a list returned by
     * getRows stays as it was.
     */
    private List<ItemRowInfo> rows = new ArrayList<ItemRowInfo>();
    /**
     * The full unfiltered array last read, kept so moveSelected can copy it and swap positions;
     * null without a controller or target.
     */
    private ItemConfig[] items;
    private JPanel positionPanel;

    /**
     * Kept in a field so the same instance can be removed from the previous controller.
     */
    private final PropertyChangeListener itemsListener = evt -> refreshItems();

    public StandardItemDisplayList(ConfigController controller, GroupTypeDescriptor groupType, boolean includeItemMode,
                                   boolean allowTagWriteTargets, ItemFilter<ItemConfig> filter) {
        this.filter = filter;
        // Stays null when there is no controller or project controller.
        SchemaContext schemaContext = controller == null || controller.getProjectController() == null
                ? null : controller.getProjectController().getGroupController().getSchemaContext();

        // Turned off before setModel so the model, whose column count is read from the column
        // model, never drives column creation; columns come only from BasicItemListColumnModel.
        setAutoCreateColumnsFromModel(false);
        setModel(model);
        setColumnModel(new BasicItemListColumnModel(this, schemaContext, includeItemMode));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setFillsViewportHeight(true);

        if (filter != null) {
            // A change to the filter's criteria rebuilds the rows from the controller's current
            // items.
            filter.addFilterChangeListener(evt -> refreshItems());
        }

        // The item popup: new items of the group's types, edit, cut, copy, paste and delete; with
        // the item mode column, also the item mode choices.
        BasicItemPopupMenu popup = includeItemMode ? new BiDirItemPopupMenu(controller) : new BasicItemPopupMenu(controller);
        if (groupType != null) {
            groupType.getItemTypes().forEach(t -> popup.addNewItemAction(new ItemAddAction(controller, t)));
        }
        setComponentPopupMenu(popup);

        // Selecting rows hands the selected items to the project controller and the popup.
        getSelectionModel().addListSelectionListener(e -> {
            // Waits until the selection settles, so a drag updates once; without a project
            // controller the popup is not updated either.
            if (!e.getValueIsAdjusting() && getProjectController() != null) {
                List<ItemConfig> selected = getSelectedConfigItems();
                popup.setSelectedItems(selected);
                getProjectController().updateSelectedItems(selected);
            }
        });

        // A double-click opens the item editor on the selected items.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click on an editable cell is left to that cell's editor instead of
                // opening the item editor.
                if (e.getClickCount() == 2 && rowAtPoint(e.getPoint()) >= 0 && getProjectController() != null
                        && !isCellEditable(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()))) {
                    getProjectController().editSelectedItems();
                }
            }
        });

        // Runs after the listeners are in place, attaching itemsListener and building the first
        // rows.
        setConfigController(controller);

        // Live values are subscribed once, here, using the controller passed to the constructor.
        if (getProjectController() != null) {
            GroupValueManager values = getProjectController().getLiveValueManager();
            if (values != null) {
                values.subscribe(this);
            }
        }
    }

    protected GroupProjectController getProjectController() {
        return controller == null ? null : controller.getProjectController();
    }

    @Override
    public void setConfigController(ConfigController controller) {
        // Detaching first stops changes on the old controller from rebuilding this table.
        if (this.controller != null) {
            this.controller.removePropertyChangeListener(CommonGroupProperties.CONFIGURED_ITEMS.getName(), itemsListener);
        }
        this.controller = controller;
        if (controller != null) {
            controller.addPropertyChangeListener(CommonGroupProperties.CONFIGURED_ITEMS.getName(), itemsListener);
        }
        refreshItems();
    }

    /**
     * Rebuilds the rows from the controller's configured items and fires "visibleRowsChanged".
     */
    protected void refreshItems() {
        // With no target, items becomes null and the table empties.
        items = controller == null || !controller.hasTarget() ? null
                : controller.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
        List<ItemRowInfo> newRows = new ArrayList<ItemRowInfo>();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Skipped entries keep their index: items [A, null, B] with an accept-all filter
                // give rows with ids 0 and 2.
                if (items[i] != null && (filter == null || filter.isItemApplicable(items[i]))) {
                    newRows.add(new ItemRowInfo(i, items[i]));
                }
            }
        }
        rows = newRows;
        model.fireTableDataChanged();
        // The old value is null, so the event is delivered even when the count is unchanged.
        firePropertyChange("visibleRowsChanged", null, Integer.valueOf(rows.size()));
    }

    /**
     * Listeners added after the rows were built, such as a section title's count, hear the count
     * once the table is shown.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        firePropertyChange("visibleRowsChanged", null, Integer.valueOf(rows.size()));
    }

    public List<ItemRowInfo> getRows() {
        return rows;
    }

    public List<ItemConfig> getSelectedConfigItems() {
        List<ItemConfig> ret = new ArrayList<ItemConfig>();
        for (int viewRow : getSelectedRows()) {
            // Converts the view row to a model row so sorting picks the right item; stale rows
            // outside the list are skipped.
            int row = convertRowIndexToModel(viewRow);
            if (row >= 0 && row < rows.size()) {
                ret.add(rows.get(row).getItem());
            }
        }
        return ret;
    }

    @Override
    public QualifiedValue[] getValue(Integer itemID) {
        synchronized (liveValues) {
            // Returns the stored array itself, or null for an id with no value yet.
            return liveValues.get(itemID);
        }
    }

    @Override
    public void valuesChanged(Map<Integer, QualifiedValue[]> values) {
        synchronized (liveValues) {
            // Merges the update: ids missing from it keep their earlier values.
            liveValues.putAll(values);
        }
        repaintRows();
    }

    @Override
    public void clearValues() {
        synchronized (liveValues) {
            liveValues.clear();
        }
        repaintRows();
    }

    private void repaintRows() {
        // Value callbacks may come from other threads, so the repaint is re-posted onto the event
        // thread.
        if (EventQueue.isDispatchThread()) {
            // With no rows, the range 0..-1 would be invalid; while a cell is being edited, values
            // wait for the next update.
            if (!rows.isEmpty() && !isEditing()) {
                model.fireTableRowsUpdated(0, rows.size() - 1);
            }
        } else {
            EventQueue.invokeLater(this::repaintRows);
        }
    }

    /**
     * Up and down buttons that move the selected item one place among this table's rows. The move
     * swaps the two items' places in the group's CONFIGURED_ITEMS array, which sets their run
     * order.
     */
    public JPanel getPositionPanel() {
        // Built on first call; later calls return the same panel.
        if (positionPanel == null) {
            positionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
            JButton up = new JButton("\u25b2");
            JButton down = new JButton("\u25bc");
            up.setToolTipText("Move up");
            down.setToolTipText("Move down");
            up.addActionListener(e -> moveSelected(-1));
            down.addActionListener(e -> moveSelected(1));
            positionPanel.add(up);
            positionPanel.add(down);
        }
        return positionPanel;
    }

    protected void moveSelected(int delta) {
        int row = getSelectedRow();
        int other = row + delta;
        // Moves past either end do nothing: moving the first row up gives other = -1.
        if (controller == null || items == null || row < 0 || other < 0 || other >= rows.size()) {
            return;
        }
        // A copy is changed so the controller receives a new array; rows with ids [0, 2] swap
        // items[0] and items[2], passing over the skipped entry between them.
        ItemConfig[] reordered = Arrays.copyOf(items, items.length);
        int a = rows.get(row).getItemId();
        int b = rows.get(other).getItemId();
        reordered[a] = items[b];
        reordered[b] = items[a];
        controller.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, reordered);
        // Selects the target row so the selection follows the moved item.
        getSelectionModel().setSelectionInterval(other, other);
    }

    /**
     * Model indexes need not match view positions once columns are dragged, so each lookup scans
     * the column model.
     */
    private ItemListColumn columnForModelIndex(int modelIndex) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn c = getColumnModel().getColumn(i);
            if (c.getModelIndex() == modelIndex) {
                // A matching column that is not an ItemListColumn gives null, which leaves the
                // cell empty and not editable.
                return c instanceof ItemListColumn ? (ItemListColumn) c : null;
            }
        }
        return null;
    }

    protected class ItemTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Taken from the column model so the model and the view always agree on the column
            // count.
            return getColumnModel().getColumnCount();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ItemListColumn c = columnForModelIndex(columnIndex);
            return c == null || rowIndex >= rows.size() ? null : c.getValue(rows.get(rowIndex));
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            ItemListColumn c = columnForModelIndex(columnIndex);
            return c != null && c.isEditable();
        }

        /**
         * An edit that changes the item re-sets CONFIGURED_ITEMS so the group sees the change.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            ItemListColumn c = columnForModelIndex(columnIndex);
            // Touches CONFIGURED_ITEMS only when applyValue reports a change.
            if (c != null && rowIndex < rows.size() && c.applyValue(controller, rows.get(rowIndex), value)) {
                controller.touchProperty(CommonGroupProperties.CONFIGURED_ITEMS);
            }
        }
    }
}
