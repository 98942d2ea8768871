/*
 * Shows each configured item of a ConfigController as one table column, with a fixed set of meta
 * rows on top followed by the item's own rows. When the controller reports a change to the
 * configured-items property, setItems builds one ItemColumn per item, sizes the row count to the
 * longest column, and puts the same renderer, editor and header renderer on every table column.
 * BlockViewTableModel splits each absolute row into a meta-row index or an item-row index by
 * subtracting headers.length, and forwards reads, editability and writes to the matching MetaRow
 * or ItemColumn. Block items expose their segment path array as rows, editable only for explicit
 * segments; edits are coerced to the item's data type, written back into the segment and announced
 * through touchProperty. Clicking the table or its header selects the clicked column's item in the
 * project controller, and a double click also asks it to open the editor.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.blockdisplay;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.ItemFilter;
import com.garvozo.factorysql.designer.model.renderers.ItemNameRenderer;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;

public class BlockViewTable extends JTable implements MouseListener {
    
    /**
     * Shared renderer for meta rows that do not supply their own.
     */
    protected static final TableCellRenderer DEFAULT_CELL_RENDERER = new DefaultTableCellRenderer();
    protected static final ItemNameRenderer ITEM_NAME_RENDERER = new ItemNameRenderer();
    
    /**
     * Renderer returned by every ItemColumn by default; it greys out read-only columns and draws
     * null cells as italic "null".
     */
    protected final BasicCellRenderer basicRenderer = new BasicCellRenderer();
    protected final ItemHeaderRenderer itemHeaderRenderer = new ItemHeaderRenderer();
    
    /**
     * One text field shared by all block columns: getTableCellEditor loads the cell's path into it
     * and getTableCellEditorValue reads it back, so only one cell can be edited at a time.
     */
    protected JTextField simpleTextEditor;
    
    ConfigController controller;
    
    ItemFilter<ItemConfig> filter;
    
    /**
     * Checked by the configured-items listener; while true, a property change does not rebuild the
     * columns.
     */
    boolean preventUpdate = false;
    
    TopLevelCellRenderer topLevelRenderer = new TopLevelCellRenderer();
    TopLevelCellEditor topLevelEditor = new TopLevelCellEditor();
    
    /**
     * Meta rows drawn above the item rows; their count is the offset between table rows and item
     * rows. With this single data-type row, table row 0 shows each item's data type and table row
     * 1 is item row 0.
     */
    MetaRow[] headers = {new DTypeMetaRow()};
    /**
     * Parallel arrays indexed by model column, where currentColumns[i] is built from
     * currentItems[i]; both are null before the first setItems call, and currentColumns is also
     * null when the item array is empty.
     */
    ItemConfig[] currentItems = null;
    ItemColumn[] currentColumns = null;
    
    /**
     * Longest ItemColumn row count; the model adds headers.length to it.
     */
    int rowCount = 0;
    
    public BlockViewTable(ConfigController controller) {
        
        this.controller = controller;
        
        filter = new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("block_item"));
        
        // Must run before any BlockItemColumn asks for simpleTextEditor.
        initializeConstantHelpers();
        
        // Each change to the configured-items property replaces every column with new ones built
        // from the controller's current value, rather than updating them in place.
        controller.addPropertyChangeListener(CommonGroupProperties.CONFIGURED_ITEMS.getName(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!preventUpdate) {
                    setItems(getConfigController().getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS));
                    preventUpdate = false;
                }
            }
            
        });
        
        // Setting the model after enabling auto-create builds its columns at once; with no items
        // yet the model reports zero columns.
        setAutoCreateColumnsFromModel(true);
        setModel(new BlockViewTableModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addMouseListener(this);
        
        // Columns keep the preferred widths from getInitialWidth instead of being squeezed into
        // the viewport, so the scroll pane scrolls horizontally.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        getTableHeader().setResizingAllowed(true);
        
        // Header clicks also reach mouseClicked, so clicking a column title selects its item.
        getTableHeader().addMouseListener(this);
        
    }
    
    /**
     * Names each column after the item at this index; ItemHeaderRenderer then swaps that string
     * for the ItemConfig itself.
     */
    @Override
    public String getColumnName(int column) {
        return currentItems[column].getName();
    }
    
    protected void initializeConstantHelpers() {
        simpleTextEditor = new JTextField();
        simpleTextEditor.setBorder(null);
    }
    
    protected ConfigController getConfigController() {
        return controller;
    }
    
    /**
     * Rows below headers.length are meta rows; with one meta row only row 0 is a header row.
     */
    protected boolean isHeaderRow(int rowIndex) {
        return rowIndex < headers.length;
    }
    
    /**
     * Converts an absolute table row to an ItemColumn row: absolute row 3 with one meta row
     * becomes item row 2.
     */
    protected int getItemRowIndex(int absoluteIndex) {
        return absoluteIndex - headers.length;
    }
    
    /**
     * Rebuilds all columns from the given items; null or an empty array leaves zero columns and
     * zero item rows. For columns reporting 2, 5 and 0 rows, rowCount ends at 5, the model shows 6
     * rows with the meta row, and shorter columns return null past their end.
     */
    protected void setItems(ItemConfig[] items) {
        currentItems = items;
        rowCount = 0;
        if (items != null && items.length > 0) {
            currentColumns = new ItemColumn[items.length];
            for (int i = 0; i < items.length; i++) {
                currentColumns[i] = createItemColumn(items[i]);
                rowCount = Math.max(rowCount, currentColumns[i].getRowCount());
            }
        }
        else {
            currentColumns = null;
        }
        
        // Discards the old TableColumns and creates new ones from the model's column count, so any
        // column order or width the user set is lost.
        createDefaultColumnsFromModel();
        
        // Every column gets the same dispatching renderer and editor; the per-column choice
        // happens inside them by model index.
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn tc = getColumnModel().getColumn(i);
            tc.setCellRenderer(topLevelRenderer);
            tc.setCellEditor(topLevelEditor);
            tc.setHeaderRenderer(itemHeaderRenderer);
            // Freshly created columns are in model order, so view index i matches
            // currentColumns[i] here.
            tc.setPreferredWidth(currentColumns[i].getInitialWidth());
        }
        
        // update ui for items changing
        ((BlockViewTableModel) getModel()).fireTableDataChanged();
    }
    
    /**
     * Only items whose type key equals block_item, ignoring case, get path rows; every other item
     * becomes an empty accessory column.
     */
    public ItemColumn createItemColumn(ItemConfig item) {
        if (TypeUtilities.equalsIgnoreCase(item.getTypeKey(), "block_item")) {
            return new BlockItemColumn(item);
        }
        else {
            return new AccessoryItemColumn(item);
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // single point selection mode for now...
        int row = 0; // always the first row
        // Headers can be dragged into another order, so the column on screen is mapped to the
        // model's.
        int col = convertColumnIndexToModel(getColumnModel().getColumnIndexAtX(e.getX()));
        // Selection is by column only: the item under the click's x position is chosen wherever in
        // the table or header the click lands.
        if (col >= 0 && row == 0 && currentItems != null) {
            // first row
            ItemConfig selected = currentItems[col];
            updateEditItems(Arrays.asList(selected), e.getClickCount() == 2);
        }
        else {
            // A click past the last column, or with no items loaded, clears the selection.
            updateEditItems(new ArrayList<ItemConfig>(0), false);
        }
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * Does nothing when the controller has no target. openIfClosed is true only for a double
     * click, which also asks the project controller to open the editor for the new selection.
     */
    protected void updateEditItems(List<ItemConfig> items, boolean openIfClosed) {
        if (getConfigController().hasTarget()) {
            getConfigController().getProjectController().updateSelectedItems(items);
            if (openIfClosed) getConfigController().getProjectController().editSelectedItems();
        }
    }
    
    /**
     * Reads the outer table's arrays on every call and holds no data itself, so setItems must fire
     * the change event after replacing them.
     */
    protected class BlockViewTableModel extends AbstractTableModel {
        
        @Override
        public int getRowCount() {
            // Meta rows are counted even with no items, so the row count is never below
            // headers.length.
            return rowCount + headers.length;
        }
        
        @Override
        public int getColumnCount() {
            return (currentColumns == null ? 0 : currentColumns.length);
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (isHeaderRow(rowIndex)) {
                // Meta rows compute their value from the whole item; row 0 gives the item's data
                // type.
                return headers[rowIndex].getValueFor(currentItems[columnIndex]);
            }
            else {
                return currentColumns[columnIndex].getValueAt(getItemRowIndex(rowIndex));
            }
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Meta rows are read-only; item rows follow their column's rule.
            if (isHeaderRow(rowIndex)) {
                return false;
            }
            else {
                return currentColumns[columnIndex].isEditable();
            }
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (isHeaderRow(rowIndex)) {
                return;
            }
            else {
                currentColumns[columnIndex].setValueAt(getItemRowIndex(rowIndex), aValue);
            }
        }
        
    }
    
    /**
     * Row drawn above the item rows whose value is derived from each column's ItemConfig;
     * subclasses may supply their own renderer, otherwise DEFAULT_CELL_RENDERER is used.
     */
    protected abstract class MetaRow {
        
        public abstract Object getValueFor(ItemConfig item);
        
        public TableCellRenderer getCellRenderer() {
            return DEFAULT_CELL_RENDERER;
        }
        
    }
    
    /**
     * Passes the ItemConfig itself, not a derived value, to ITEM_NAME_RENDERER.
     */
    protected class NameMetaRow extends MetaRow {
        
        @Override
        public Object getValueFor(ItemConfig item) {
            return item;
        }
        
        @Override
        public TableCellRenderer getCellRenderer() {
            return ITEM_NAME_RENDERER;
        }
        
    }
    
    /**
     * Shows the item's data type with the default renderer.
     */
    protected class DTypeMetaRow extends MetaRow {
        
        @Override
        public Object getValueFor(ItemConfig item) {
            return item.getItemDataType();
        }
        
    }
    
    /**
     * Per-item behaviour used by the model, renderers and editor; the defaults give a read-only
     * column with no editor, the basic renderer and a starting width of 100 pixels.
     */
    protected abstract class ItemColumn {
        
        public boolean isEditable() {
            return false;
        }
        
        public abstract int getRowCount();
        
        public abstract Object getValueAt(int row);
        
        public TableCellRenderer getCellRenderer() {
            return basicRenderer;
        }
        
        /**
         * Null means no editor component; TopLevelCellEditor only asks editable columns.
         */
        public Component getTableCellEditor(int rowNdx) {
            return null;
        }
        
        public Object getTableCellEditorValue() {
            return null;
        }
        
        /**
         * Ignored by default, so writes to read-only columns are dropped.
         */
        public void setValueAt(int rowNdx, Object value) {
        }
        
        public int getInitialWidth() {
            return 100;
        }
        
    }

    /**
     * Exposes the item's block segment path array, one path per row, and keeps the data type used
     * to coerce edits.
     */
    protected class BlockItemColumn extends ItemColumn {
        
        SegmentConfig segment;
        String[] paths;
        DataType type;

        public BlockItemColumn(ItemConfig item) {
            segment = item.getPropertyValue(CommonItemProperties.BLOCK_SEGMENT);
            type = item.getItemDataType();
            paths = segment.getPathArray();
        }
        
        /**
         * Widens the column to fit its longest path: starting from 100, each path is measured in
         * the table font (a null path counts as 10), then 10 is added, so paths of 80 and 140
         * pixels give 150.
         */
        @Override
        public int getInitialWidth() {
            FontMetrics metrics = getFontMetrics(getFont());
            int width = super.getInitialWidth();
            for (int i = 0; paths != null && i < paths.length; i++) {
                int w2 = (paths[i] == null ? 10 : metrics.stringWidth(paths[i]));
                if (w2 > width) width = w2;
            }
            return width + 10;
        }
        
        @Override
        public boolean isEditable() {
            // Only explicit segments take a written path array; setValueAt casts to
            // ExplicitSegmentConfig on that basis.
            return (segment instanceof ExplicitSegmentConfig);
        }
        
        @Override
        public Component getTableCellEditor(int rowNdx) {
            // Rows past this column's end exist when another column is longer; editing one starts
            // from empty text, so paths can be added below the last one.
            boolean inRange =  (paths != null && rowNdx < paths.length);
            simpleTextEditor.setText((inRange ? paths[rowNdx] : ""));
            return simpleTextEditor;
        }

        @Override
        public Object getTableCellEditorValue() {
            return simpleTextEditor.getText();
        }
        
        /**
         * Coerces the value to the item's data type, grows the array when writing past its end,
         * and stores and announces the change only when it differs from the current path, ignoring
         * case.
         */
        @Override
        public void setValueAt(int rowNdx, Object value) {
            // Committing empty text on a column with no paths at all does nothing rather than
            // creating a one-element array.
            if (paths == null && (value == null || StringUtils.isEmpty(value.toString()))) {
                return;
            }
            Object convertedValue = null;
            // A failed coercion shows an error and leaves the paths unchanged.
            try {
                convertedValue = TypeUtilities.coerce(value, type.getJavaType());
            }
            catch (Exception e) {
                ErrorUtil.showError(String.format("Unable to convert value '%s' to type '%s'", TypeUtilities.toString(value), type));
                return;
            }
            ExplicitSegmentConfig esc = (ExplicitSegmentConfig) segment;
            boolean inRange = (paths != null && rowNdx < paths.length);
            // Writing row 4 into a 2-path array makes a 5-slot array with the old paths copied in
            // and slots 2 and 3 left null.
            if (!inRange) {
                String[] temp = new String[rowNdx + 1];
                if (paths != null) {
                    System.arraycopy(paths, 0, temp, 0, paths.length);
                }
                paths = temp;
            }
            String incoming = TypeUtilities.toString(convertedValue);
            // Text equal to the current path, ignoring case, skips both setPathArray and
            // touchProperty, so committing an unchanged cell does not notify the controller.
            if (!TypeUtilities.equalsIgnoreCase(paths[rowNdx], incoming)) {
                paths[rowNdx] = convertedValue.toString();
                esc.setPathArray(paths);
                getConfigController().touchProperty(CommonGroupProperties.CONFIGURED_ITEMS);
            }
        }
        
        @Override
        public int getRowCount() {
            return (paths == null ? 0 : paths.length);
        }
        
        @Override
        public Object getValueAt(int row) {
            // Rows past the end return null, which BasicCellRenderer draws as grey italic "null".
            return (paths != null && row < paths.length ? paths[row] : null);
        }
        
    }
    
    /**
     * Column for non-block items: read-only and with no rows of its own, so each of its item rows
     * shows null.
     */
    protected class AccessoryItemColumn extends ItemColumn {
        
        public AccessoryItemColumn(ItemConfig item) {
        }
        
        @Override
        public Object getValueAt(int row) {
            return null;
        }
        
        @Override
        public int getRowCount() {
            return 0;
        }
        
    }
    
    /**
     * Dispatches per cell: meta rows go to their MetaRow's renderer, item rows to the renderer of
     * the ItemColumn at the model index, which receives the item-relative row.
     */
    protected class TopLevelCellRenderer implements TableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isHeaderRow(row)) {
                return headers[row].getCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            else {
                return currentColumns[table.convertColumnIndexToModel(column)].getCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, getItemRowIndex(row), column);
            }
        }
        
    }
    
    protected class BasicCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Missing values are drawn as grey italic "null" with an empty tooltip, so they stand
            // out from real paths.
            if (value == null) {
                ret.setForeground(Color.LIGHT_GRAY);
                ret.setFont(getFont().deriveFont(Font.ITALIC));
                ret.setText("null");
                ret.setToolTipText("");
            }
            else {
                ret.setFont(getFont().deriveFont(Font.PLAIN));
                // Editable columns draw in black and read-only ones in dark grey, looked up by
                // model index because columns can be reordered.
                if (currentColumns[table.convertColumnIndexToModel(column)].isEditable()) {
                    ret.setForeground(Color.BLACK);
                }
                else {
                    ret.setForeground(Color.DARK_GRAY);
                }
                ret.setText(TypeUtilities.toString(value));
                // The tooltip repeats the full text so paths cut off by the column width can still
                // be read.
                ret.setToolTipText(getText());
            }
            return ret;
        }
        
    }
    
    /**
     * One editor shared by all columns; it remembers the model column it last handed out so
     * getCellEditorValue reads from the same ItemColumn.
     */
    protected class TopLevelCellEditor extends AbstractCellEditor implements TableCellEditor {
        
        int curCol = -1;
        int clickCountToStart = 2;
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Converted to the model index because header columns can be reordered.
            column = table.convertColumnIndexToModel(column);
            if (!isHeaderRow(row) && currentColumns[column].isEditable()) {
                int rowNdx = getItemRowIndex(row);
                curCol = column;
                return currentColumns[column].getTableCellEditor(rowNdx);
            }
            // Reset so that getCellEditorValue returns null when no editable cell was opened.
            curCol = -1;
            return null;
        }
        
        @Override
        public Object getCellEditorValue() {
            if (curCol < 0) return null;
            return currentColumns[curCol].getTableCellEditorValue();
        }
        
        @Override
        public boolean isCellEditable(EventObject e) {
            // Mouse edits need a double click; key presses and other events start editing at once.
            if (e instanceof MouseEvent) {
                return ((MouseEvent) e).getClickCount() >= clickCountToStart;
            }
            return true;
        }
        
    }
    
    /**
     * Header renderer that draws each column's ItemConfig through ItemNameRenderer instead of the
     * plain name string.
     */
    protected class ItemHeaderRenderer extends ItemNameRenderer {
        
        int lastCol = -1;
        
        @Override
        public void updateUI() {
            super.updateUI();
            // Reapplies the header border after a look-and-feel change.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        @Override
        protected void setValue(Object value) {
            Object toSend = value;
            // The header value is the String from getColumnName; it is replaced with the item at
            // lastCol so the header renders the item. Before the first
            // getTableCellRendererComponent call lastCol is -1 and the string passes through.
            if (value != null && value instanceof String && lastCol >= 0) {
                toSend = currentItems[lastCol];
            }
            // Border and background are reset on every call so each header cell keeps the
            // table-header look.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setBackground(UIManager.getColor("TableHeader.background"));
            super.setValue(toSend);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Recorded, as a model index, before delegating so that setValue, reached from the
            // superclass call, knows which column it is drawing.
            lastCol = table.convertColumnIndexToModel(column);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        
    }
        
}
