// Stand-in for the host platform's editor fonts and borders.
package com.garvozo.ignition.designer.sqltags.editor.borders;

import java.awt.Font;
import javax.swing.JLabel;

public class EditorBorder {
    public static final Font FIELD_BORDER_FONT = new JLabel().getFont().deriveFont(Font.BOLD, 11f);
}
