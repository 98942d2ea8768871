// Stand-in for the host platform's tag editor page over a tag edit controller.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.config.adapters.BasicTagEditController;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A page whose fields each edit one tag property: {@link #init} shows the controller's values,
 * {@link #commit} sets the ones changed since.
 */
public abstract class AbstractTagEditingCategory extends AbstractEditingCategory {
    protected BasicTagEditController<?> controller;
    /** The property fields, two columns: labels and fields. */
    protected final JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 4, 4));
    private final Map<Property<?>, JComponent> fields = new LinkedHashMap<>();
    private final Map<Property<?>, Object> shown = new HashMap<>();

    protected AbstractTagEditingCategory(DesignerContext context, String titleKey, Icon icon) {
        super(context, titleKey, icon);
    }

    /** Adds a labelled field (a text component or a combo box) editing the property. */
    protected <F extends JComponent> F addField(String label, Property<?> prop, F field) {
        fieldPanel.add(new JLabel(label));
        fieldPanel.add(field);
        fields.put(prop, field);
        return field;
    }

    public JComponent getField(Property<?> prop) {
        return fields.get(prop);
    }

    /** The value a field shows for the property's stored value; the same by default. */
    protected Object toField(Property<?> prop, Object stored) {
        return stored;
    }

    /** The value stored for what a field holds; the same by default. */
    protected Object toStored(Property<?> prop, Object field) {
        return field;
    }

    public boolean isRelevantFor(BasicTagEditController<?> controller) {
        return true;
    }

    public void init(BasicTagEditController<?> controller) {
        this.controller = controller;
        for (Map.Entry<Property<?>, JComponent> e : fields.entrySet()) {
            Object v = toField(e.getKey(), controller.get(e.getKey()));
            shown.put(e.getKey(), v);
            if (e.getValue() instanceof JComboBox) {
                ((JComboBox<?>) e.getValue()).setSelectedItem(v);
            } else {
                ((JTextComponent) e.getValue()).setText(v == null ? "" : String.valueOf(v));
            }
        }
    }

    /** Writes the page's edits to the controller; returns how many values changed. */
    public int commit() {
        int changes = 0;
        for (Map.Entry<Property<?>, JComponent> e : fields.entrySet()) {
            if (!e.getValue().isVisible()) {
                continue;
            }
            Object v = e.getValue() instanceof JComboBox ? ((JComboBox<?>) e.getValue()).getSelectedItem()
                    : ((JTextComponent) e.getValue()).getText();
            Object was = shown.get(e.getKey());
            if (!Objects.equals(v, was) && !("".equals(v) && was == null)) {
                controller.set(e.getKey(), toStored(e.getKey(), v));
                shown.put(e.getKey(), v);
                changes++;
            }
        }
        return changes;
    }
}
