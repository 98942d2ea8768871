// Stand-in for the host platform's bindings between Swing components and view-model properties.
package com.garvozo.ignition.designer.mvvm.binders.swing;

import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.ignition.designer.mvvm.PropertySubscriber;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class SwingBinders {
    private static <T> void subscribe(PropertyPublisherReadOnly<T> p, Consumer<T> onEdt, BinderContext ctx) {
        p.subscribe(PropertySubscriber.create(ctx::addDisposer, v -> {
            if (SwingUtilities.isEventDispatchThread()) {
                onEdt.accept(v);
            } else {
                SwingUtilities.invokeLater(() -> onEdt.accept(v));
            }
        }));
    }

    /** The combo's choices follow the property. */
    public static <T> void bind(JComboBox<T> combo, PropertyPublisherReadOnly<? extends Collection<T>> items, BinderContext ctx) {
        subscribe(items, list -> {
            Object sel = combo.getSelectedItem();
            DefaultComboBoxModel<T> m = new DefaultComboBoxModel<>();
            if (list != null) {
                list.forEach(m::addElement);
            }
            combo.setModel(m);
            combo.setSelectedItem(sel);
            if (items.lastKind() == PropertyPublisher.Kind.WARNING) {
                combo.setToolTipText(items.lastMessage());
            }
        }, ctx);
    }

    /** The combo's selection follows the property, and the user's choice goes to the setter. */
    @SuppressWarnings("unchecked")
    public static <T> void bindSelection(JComboBox<T> combo, PropertyPublisherReadOnly<T> selection, Consumer<T> setter, BinderContext ctx) {
        boolean[] updating = {false};
        subscribe(selection, v -> {
            updating[0] = true;
            try {
                combo.setSelectedItem(v);
            } finally {
                updating[0] = false;
            }
        }, ctx);
        combo.addActionListener(e -> {
            if (!updating[0] && setter != null && !Objects.equals(combo.getSelectedItem(), selection.lastEmission())) {
                setter.accept((T) combo.getSelectedItem());
            }
        });
    }

    public static void bindEditable(JComboBox<?> combo, PropertyPublisherReadOnly<Boolean> editable, BinderContext ctx) {
        subscribe(editable, v -> combo.setEditable(Boolean.TRUE.equals(v)), ctx);
    }

    public static void bindEnabled(JComponent c, PropertyPublisherReadOnly<Boolean> enabled, BinderContext ctx) {
        subscribe(enabled, v -> c.setEnabled(Boolean.TRUE.equals(v)), ctx);
    }

    public static void bindVisibility(JComponent c, PropertyPublisherReadOnly<Boolean> visible, BinderContext ctx) {
        subscribe(visible, v -> c.setVisible(Boolean.TRUE.equals(v)), ctx);
    }

    /** The button runs the action. */
    public static void bind(AbstractButton button, Runnable action, BinderContext ctx) {
        button.addActionListener(e -> action.run());
    }

    /** The button's selected state follows the property, and clicks go to the setter. */
    public static void bind(AbstractButton button, PropertyPublisherReadOnly<Boolean> selected, Consumer<Boolean> setter, BinderContext ctx) {
        subscribe(selected, v -> button.setSelected(Boolean.TRUE.equals(v)), ctx);
        button.addActionListener(e -> {
            if (setter != null) {
                setter.accept(button.isSelected());
            }
        });
    }

    /** The text follows the property; with a setter, typing goes back to it. */
    public static void bind(JTextComponent text, PropertyPublisherReadOnly<String> value, Consumer<String> setter, BinderContext ctx) {
        subscribe(value, v -> {
            if (!Objects.equals(text.getText(), v)) {
                text.setText(v == null ? "" : v);
            }
        }, ctx);
        if (setter != null) {
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { setter.accept(text.getText()); }
                public void removeUpdate(DocumentEvent e) { setter.accept(text.getText()); }
                public void changedUpdate(DocumentEvent e) { setter.accept(text.getText()); }
            });
        }
    }

    /** The table's rows follow the list; an edited row goes to the updater. */
    public static <T> void bind(BindableTable<T> table, PropertyPublisherReadOnly<List<T>> items, Consumer<T> updated, BinderContext ctx) {
        subscribe(items, list -> table.getBindableModel().setItems(list == null ? List.of() : list), ctx);
        table.getModel().addTableModelListener(e -> {
            if (updated != null && e.getType() == javax.swing.event.TableModelEvent.UPDATE
                    && e.getFirstRow() >= 0 && e.getFirstRow() < table.getRowCount() && e.getFirstRow() == e.getLastRow()) {
                updated.accept(table.getBindableModel().getItem(e.getFirstRow()));
            }
        });
    }

    /** The table's selected row follows the property, and the user's selection goes to the setter. */
    public static <T> void bindSelection(BindableTable<T> table, PropertyPublisherReadOnly<T> selection, Consumer<T> setter, BinderContext ctx) {
        subscribe(selection, v -> {
            int row = v == null ? -1 : table.getBindableModel().getItems().indexOf(v);
            if (row < 0) {
                table.clearSelection();
            } else if (table.getSelectedRow() != row) {
                table.setRowSelectionInterval(row, row);
            }
        }, ctx);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && setter != null && !Objects.equals(table.getSelectedItem(), selection.lastEmission())) {
                setter.accept(table.getSelectedItem());
            }
        });
    }
}
