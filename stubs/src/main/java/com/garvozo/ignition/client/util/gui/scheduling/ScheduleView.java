// Stand-in for the host platform's schedule editor view.
package com.garvozo.ignition.client.util.gui.scheduling;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScheduleView extends JPanel {
    public static JPanel create(ScheduleModel model) {
        ScheduleView v = new ScheduleView();
        JTextField field = new JTextField(model.getPattern());
        field.addActionListener(e -> model.setPattern(field.getText()));
        model.addChangeListener(() -> {
            if (!field.getText().equals(model.getPattern())) {
                field.setText(model.getPattern());
            }
        });
        v.setLayout(new BorderLayout());
        v.add(field, BorderLayout.NORTH);
        return v;
    }
}
