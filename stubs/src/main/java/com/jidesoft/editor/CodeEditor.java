// Stand-in for the commercial JIDE code editor.
package com.jidesoft.editor;

import javax.swing.JTextArea;

public class CodeEditor extends JTextArea {
    private boolean lineNumberVisible = true;

    public void setLineNumberVisible(boolean visible) {
        this.lineNumberVisible = visible;
    }
}
