// Stand-in for the host platform's table with add, remove and reorder buttons.
package com.garvozo.ignition.designer.mvvm.gui;

import com.garvozo.ignition.designer.mvvm.binders.swing.BindableTable;
import com.garvozo.ignition.designer.mvvm.binders.swing.util.AddRemoveItemSupport;
import com.garvozo.ignition.designer.mvvm.binders.swing.util.ReorderItemSupport;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TablePanel<T> extends JPanel {
    private final BindableTable<T> table;
    private final JButton add = new JButton("+");
    private final JButton remove = new JButton("-");
    private final JButton up = new JButton("\u2191");
    private final JButton down = new JButton("\u2193");

    public TablePanel(BindableTable<T> table) {
        super(new BorderLayout());
        this.table = table;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(up);
        buttons.add(down);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public BindableTable<T> getTable() {
        return table;
    }

    public void bindUI(AddRemoveItemSupport.BindingSource addRemove, ReorderItemSupport.BindingSource reorder) {
        add.addActionListener(e -> addRemove.add.run());
        remove.addActionListener(e -> addRemove.remove.run());
        addRemove.canRemove.subscribe(com.garvozo.ignition.designer.mvvm.PropertySubscriber.create(s -> { }, v -> remove.setEnabled(Boolean.TRUE.equals(v))));
        up.addActionListener(e -> reorder.up.run());
        down.addActionListener(e -> reorder.down.run());
    }
}
