/*
 * A table cell editor that edits an item's target through an editable combo box over a
 * MultiCategoryComboBoxModel, whose categories the caller adds with addCategory. When editing
 * starts, the cell value must be an ItemConfig. Its target type and target name are read through
 * the two meta properties given at construction and combined into a CategorizedValue, which
 * DefaultCellEditor sets as the combo's selected item. An optional GeneralItemConfigFilter
 * receives the cell value's string form as a name filter before each edit.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.CategorizedValue;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.MultiCategoryComboBoxModel;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ItemTargetCellEditor<T> extends DefaultCellEditor {

    private MultiCategoryComboBoxModel<T> model;
    private GeneralItemConfigFilter       itemTargetFilter = null;
    private WellKnownMetaProperty<String> targetNameProperty = null;
    private WellKnownMetaProperty<T>      targetTypeProperty = null;

    @SuppressWarnings("unchecked")
    public ItemTargetCellEditor(SchemaContext schema,
                                WellKnownMetaProperty<String> targetNameProperty,
                                WellKnownMetaProperty<T> targetTypeProperty,
                                T defaultTargetType) {

        // DefaultCellEditor keeps this combo box as its component, and the casts below rely on
        // that.
        super(new JComboBox());

        this.targetNameProperty = targetNameProperty;
        this.targetTypeProperty = targetTypeProperty;

        // The model also supplies the renderer. The combo is made editable so a value outside the
        // listed categories can be typed, and the null border lets it sit flush in the cell.
        model = new MultiCategoryComboBoxModel<>(defaultTargetType);

        ((JComboBox) getComponent()).setModel(model);
        ((JComboBox) getComponent()).setBorder(null);
        ((JComboBox) getComponent()).setEditable(true);
        ((JComboBox) getComponent()).setRenderer(model.getRenderer());
    }

    /**
     * Reads the model back from the combo rather than the field. The model parameter shadows the
     * field and is handed to the new category.
     */
    @SuppressWarnings("unchecked")
    public void addCategory(String title,
                            Icon titleIcon,
                            T type,
                            boolean selectable,
                            ComboBoxModel model) {
        ((MultiCategoryComboBoxModel<T>) ((JComboBox) getComponent()).getModel()).addCategory(titleIcon, title, type, selectable, model);
    }

    @SuppressWarnings("unchecked")
    public void addCategory(String title,
                            Icon titleIcon,
                            T type,
                            boolean selectable,
                            ComboBoxModel model,
                            Color foregroundColor,
                            Color backgroundColor) {
        ((MultiCategoryComboBoxModel<T>) ((JComboBox) getComponent()).getModel()).addCategory(titleIcon,
                title,
                type,
                selectable,
                model,
                foregroundColor,
                backgroundColor);
    }

    public void setItemTargetFilter(GeneralItemConfigFilter filter) {
        itemTargetFilter = filter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (itemTargetFilter != null) {
            // value.toString() is taken before the cast, so the filter gets the ItemConfig's own
            // string form.
            itemTargetFilter.setNameFilter(value.toString(), true);
        }
        ItemConfig ic = (ItemConfig) value;

        // Example: an item whose type property holds some value t and whose name property holds
        // "Level" yields CategorizedValue(t, "Level"), which the combo then shows as selected.
        CategorizedValue<T> target =
                new CategorizedValue<T>(ic.getPropertyValue(targetTypeProperty),
                        ic.getPropertyValue(targetNameProperty));

        return super.getTableCellEditorComponent(table,
                target,
                isSelected,
                row,
                column);
    }
}
