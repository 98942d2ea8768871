/*
 * Edits a group's column-to-value bindings in a two-column table, with add and delete buttons and
 * a checkbox bound to the auto-insert-row setting. Adding and removing go through the controller's
 * array methods. Cell edits change the model's ColumnBinding objects directly and then report the
 * change through touchProperty. A listener on the KEY_VALUE_BINDINGS property reloads the whole
 * array from the controller and redraws the table. The value column is shown as a CategorizedValue
 * whose category (Constant, Null or Tag) is derived from the binding's target and target type, and
 * is edited through a categorized combo box.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.designer.model.CategorizedValue;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.ItemConfigComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.MultiCategoryComboBoxModel;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.designer.gui.CommonUI;
import com.garvozo.ignition.designer.gui.IconUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class ColumnBindingControl extends JPanel {

    /**
     * Shared by the Items category of the value editor and by the cell renderer, so tag values
     * show the same icon in the dropdown and in the table.
     */
    protected static final ImageIcon TAG_ICON = GroupIconUtil.getIcon("provider_tag", "16");

    final ConfigController controller;

    ColumnBindingTable table;
    ConfigCheckbox createRows;

    Action deleteAction;


    public ColumnBindingControl(ConfigController controller) {
        super(new MigLayout("fill"));
        this.controller = controller;

        setMinimumSize(new Dimension(100, 150));
        initComponents();
        // initComponents must run first, because the listener registered here dereferences table.
        initBindings();
    }


    protected void initComponents() {

        //Create the column binding table
        table = new ColumnBindingTable();

        // The column list comes from the group's schema context. The editor is editable, so a
        // column name that is not in the list can still be typed.
        ColumnListComboBoxModel columnModel = new ColumnListComboBoxModel(controller.getProjectController().getGroupController().getSchemaContext());
        ComboBoxCellEditor editor = new ComboBoxCellEditor(columnModel);
        editor.setEditable(true);

        // Constant is the model's default category. The current-value category shows typed text as
        // a constant entry. The Items category lists configured items passed through
        // GeneralItemConfigFilter.
        MultiCategoryComboBoxModel<TargetType> tagModel = new MultiCategoryComboBoxModel<TargetType>(TargetType.Constant);
        tagModel.enableCurrentValueCategory(IconUtil.getIcon("pencil"), "Constant Value: %s", TargetType.Constant, null, null);
        tagModel.addCategory(IconUtil.getIcon("braces"), "Null", TargetType.Null, true, null);
        tagModel.addCategory(TAG_ICON, "Items", TargetType.Tag, false, new ItemConfigComboBoxModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, new GeneralItemConfigFilter()), Color.WHITE, Color.DARK_GRAY);

        ComboBoxCellEditor tagEditor = new ComboBoxCellEditor(tagModel);
        tagEditor.setRenderer(tagModel.getRenderer());
        tagEditor.setEditable(true);

        // Editors are picked by column class: getColumnClass returns String for column 0 and
        // CategorizedValue for column 1, so each column gets its own combo editor.
        table.setDefaultEditor(String.class, editor);
        table.setDefaultEditor(CategorizedValue.class, tagEditor);

        table.setDefaultRenderer(CategorizedValue.class, new CategorizedValueTableCellRenderer());

        // deleteAction is assigned further down, but this listener only runs on later selection
        // events, by which time it exists.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                deleteAction.setEnabled(table.getSelectedRow() >= 0);
            }
        });

        //Add the table
        add(new JScrollPane(table), "span 3, grow,push,wrap");

        //Add the 'add' and 'delete' buttons
        add(CommonUI.createAccessoryButton(new BaseAction("fsql.groups.config.AddKeyValuePair", VectorIcons.get("add")) {
            // Appends one default binding to the group's bindings.
            public void actionPerformed(ActionEvent e) {
                addBinding();
            }
        }), "split 2");

        deleteAction = new BaseAction("fsql.groups.config.RemoveKeyValuePair", IconUtil.getIcon("delete")) {
            public void actionPerformed(ActionEvent e) {
                removeBinding();
            }
        };
        // No row is selected when the table is built, so delete starts disabled.
        deleteAction.setEnabled(false);

        add(CommonUI.createAccessoryButton(deleteAction));

        //Create the 'insert row when no row found' checkbox
        createRows = new ConfigCheckbox("fsql.groups.config.InsertRowWhenNoKey");
        // The checkbox both shows and writes the AUTO_INSERT_ROW property through the binder.
        createRows.setBinder(new PropertyBinder<Boolean>(controller, CommonGroupProperties.AUTO_INSERT_ROW));
        add(createRows, "growx, pushx, wrap");

    }


    protected void initBindings() {
        // Every change to KEY_VALUE_BINDINGS, whether it comes from add, remove or a touch after a
        // cell edit, makes the model reload its array from the controller.
        controller.addPropertyChangeListener(CommonGroupProperties.KEY_VALUE_BINDINGS.getName(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                table.getModel().refreshData();
            }
        });
    }


    //====================================================== Model Control ============================================


    /**
     * Add a binding with default values.
     */
    protected void addBinding() {
        // Without a target there is no group to edit, so the call does nothing.
        if (controller.hasTarget()) {
            // The new row appears once the KEY_VALUE_BINDINGS listener refreshes the model.
            controller.addArrayValues(CommonGroupProperties.KEY_VALUE_BINDINGS, new ColumnBinding[]{new ColumnBinding()});
        }
    }

    /**
     * Remove the binding for the selected row, if one is selected.
     */
    protected void removeBinding() {
        if (controller.hasTarget() && table.getSelectedRow() >= 0) {
            // The selected row index is turned into its ColumnBinding object, and that object, not
            // the index, is passed to removeArrayValues.
            ColumnBinding binding = table.getModel().getValueAt(table.getSelectedRow());
            if (binding != null) {
                controller.removeArrayValues(CommonGroupProperties.KEY_VALUE_BINDINGS, new ColumnBinding[]{binding});
            }
        }
    }

    /**
     * setValueAt edits ColumnBinding objects in place instead of setting a new array on the
     * controller, so this call is how those edits are reported for KEY_VALUE_BINDINGS.
     */
    protected void notifyColumnBindingsChanged() {
        controller.touchProperty(CommonGroupProperties.KEY_VALUE_BINDINGS);
    }

    //============================================== Inner Classes ============================


    protected class ColumnBindingTable extends JTable {

        /**
         * Each table builds its own model, whose inner-class instance reads from this control's
         * controller.
         */
        public ColumnBindingTable() {
            super(new ColumnBindingTableModel());
            setPreferredScrollableViewportSize(new Dimension(100, 300));
        }

        @Override
        public ColumnBindingTableModel getModel() {
            // The covariant return lets callers reach refreshData and getValueAt(int) without a
            // cast.
            return (ColumnBindingTableModel) super.getModel();
        }

    }

    protected class ColumnBindingTableModel extends AbstractTableModel {

        /**
         * Stays null, and the table shows no rows, until the controller first reports a
         * KEY_VALUE_BINDINGS change.
         */
        ColumnBinding[] bindings;

        public ColumnBindingTableModel() {
        }


        public void refreshData() {
            bindings = controller.getPropertyValue(CommonGroupProperties.KEY_VALUE_BINDINGS);
            fireTableDataChanged();
        }

        public ColumnBinding getValueAt(int row) {
            // Returns null for a row at or past the end. For example, row 3 of a three-element
            // array gives null rather than throwing.
            return (bindings != null && row < bindings.length) ? bindings[row] : null;
        }



        @Override
        public int getRowCount() {
            return bindings == null ? 0 : bindings.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }


        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The class returned here decides which default editor and renderer the table uses for
            // each column.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return CategorizedValue.class;
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Column";
                case 1:
                    return "Value";
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            ColumnBinding binding = bindings[rowIndex];

            if (columnIndex == 0) {
                return binding.getColumnName();
            } else {

                // Should return a CategorizedValue which we read from the binding.
                TargetType targetType;
                // A null target always shows as Null, even when the type is TAG. Otherwise a TAG
                // type shows as Tag, and anything else is Constant. For example, type NONE with
                // target "5" becomes Constant "5".
                if(binding.getBindingTarget() == null) {
                    targetType = TargetType.Null;
                } else if(binding.getBindingType() == ItemTargetTypes.TAG) {
                    targetType = TargetType.Tag;
                } else {
                    targetType = TargetType.Constant;
                }

                return new CategorizedValue<TargetType>(targetType, binding.getBindingTarget());
            }

        }


        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

            // Uses the bounds-checked lookup, so an edit on a row past the end of the current
            // array is dropped.
            ColumnBinding binding = getValueAt(rowIndex);
            boolean changed = false;

            if(binding == null)
                return;

            if(columnIndex == 0) {
                String newName = TypeUtilities.toString(aValue);
                // The binding changes, and a change is reported, only when the name actually
                // differs.
                if(!TypeUtilities.equals(binding.getColumnName(), newName)) {
                    binding.setColumnName(newName);
                    changed = true;
                }
            } else if(columnIndex == 1) {

                // The column 1 editor produces CategorizedValue objects, which is why this cast is
                // made.
                CategorizedValue<TargetType> cv = (CategorizedValue<TargetType>) aValue;

                // For something like an empty string, override when no binding type is set
                boolean blankVal = StringUtils.isBlank(TypeUtilities.toString(cv.getValue()));

                TargetType newCat = cv.getCategory();
                ItemTargetTypes itt = newCat.toItemTargetType();
                Object val = cv.getValue();


                // A blank value is accepted only for categories that map to NONE (Constant or
                // Null), and only if the type or target differs. Example: choosing Items with
                // blank text gives TAG with a blank value, so the old binding is kept. Choosing
                // Constant with "" over target "x" stores "".
                if((!blankVal || itt == ItemTargetTypes.NONE)
                        && (itt != binding.getBindingType() || !TypeUtilities.equals(binding.getBindingTarget(), val)) ) {

                    binding.setBindingType(itt);
                    // Null stores a null target, which getValueAt maps back to the Null category.
                    binding.setBindingTarget(newCat == TargetType.Null ? null : cv.getValue());
                    changed = true;
                }

            }

            // Don't notify change if it didn't change!
            if(changed)
                notifyColumnBindingsChanged();

        }


        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

    }

    /**
     * Constant and Null both map to NONE. They are told apart only by whether the binding target
     * is null.
     */
    protected enum TargetType {

        Constant(ItemTargetTypes.NONE),
        Null(ItemTargetTypes.NONE),
        Tag(ItemTargetTypes.TAG);


        private ItemTargetTypes itemTargetType;

        private TargetType(ItemTargetTypes itemTargetType) {
            this.itemTargetType = itemTargetType;
        }

        public ItemTargetTypes toItemTargetType() {
            return itemTargetType;
        }

    }

    protected static class CategorizedValueTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            CategorizedValue<TargetType> cv = (CategorizedValue<TargetType>) value;
            // A missing value or the Null category renders as italic HTML text "null" instead of
            // the stored value.
            Object val = (cv == null || cv.getCategory() == TargetType.Null) ? "<html><i>null" : cv.getValue();

            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);

            // DefaultTableCellRenderer reuses one label for every cell, so the icon must be
            // cleared explicitly for non-tag cells.
            if(cv != null &&  cv.getCategory() == TargetType.Tag)
                comp.setIcon(TAG_ICON);
            else
                comp.setIcon(null);

            return comp;
        }

    }

    /**
     * Wraps a JComboBox that starts editable and without a border, and widens its popup's
     * scrolling each time the popup opens.
     */
    public class ComboBoxCellEditor extends DefaultCellEditor {
        public ComboBoxCellEditor() {
            super(new JComboBox());
            ((JComboBox) getComponent()).setBorder(null);
            ((JComboBox) getComponent()).setEditable(true);
            ((JComboBox) getComponent()).addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Runs before each opening, so the popup's scroll pane is adjusted every time
                    // it is shown.
                    adjustScrollBar((JComboBox) getComponent());
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }

        public ComboBoxCellEditor(ComboBoxModel model) {
            this();
            setModel(model);
        }

        public void setModel(ComboBoxModel model) {
            ((JComboBox) getComponent()).setModel(model);
        }

        public void setRenderer(ListCellRenderer renderer) {
            ((JComboBox) getComponent()).setRenderer(renderer);
        }

        public void setEditable(boolean value) {
            ((JComboBox) getComponent()).setEditable(value);
        }

        /**
         * Does nothing for an empty combo, or when the UI's first accessible child is not a popup.
         * Otherwise it expects the popup's first component to be a JScrollPane. It then gives that
         * pane a horizontal scrollbar shown as needed, so long entries can be scrolled sideways.
         */
        private void adjustScrollBar(JComboBox box) {
            if (box.getItemCount() == 0)
                return;

            Object comp = box.getUI().getAccessibleChild(box, 0);
            if (!(comp instanceof JPopupMenu))
                return;
            JPopupMenu popup = (JPopupMenu) comp;
            JScrollPane scrollPane = (JScrollPane) popup.getComponent(0);
            scrollPane.setHorizontalScrollBar(new JScrollBar(Scrollbar.HORIZONTAL));
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
    }


}
