// Stand-in for the host platform's text field wrapper that validates its text.
package com.garvozo.ignition.client.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class ValidatedTextField extends JPanel {
    private final JTextField field;
    private final JLabel error = new JLabel();

    public ValidatedTextField(JTextField field) {
        super(new BorderLayout());
        this.field = field;
        error.setForeground(Color.RED);
        add(field, BorderLayout.CENTER);
        add(error, BorderLayout.SOUTH);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { revalidateText(); }
            public void removeUpdate(DocumentEvent e) { revalidateText(); }
            public void changedUpdate(DocumentEvent e) { revalidateText(); }
        });
    }

    /** Returns an error message, or null when the text is valid. */
    protected abstract String validate(String textValue);

    public void revalidateText() {
        String err = validate(field.getText());
        error.setText(err == null ? "" : err);
    }
}
