// Stand-in for the host platform's text component wrapper.
package com.garvozo.ignition.designer.util;

import javax.swing.text.JTextComponent;

public interface TextlikeComponent {
    String getText();

    void setText(String text);

    void insertAtCaret(String text);

    static TextlikeComponent of(JTextComponent c) {
        return new TextlikeComponent() {
            public String getText() { return c.getText(); }
            public void setText(String text) { c.setText(text); }
            public void insertAtCaret(String text) { c.replaceSelection(text); }
        };
    }
}
