// Stand-in for the host platform's list renderer that shows enums by bundle key.
package com.garvozo.ignition.client.util.gui.i18n;

import com.garvozo.ignition.common.BundleUtil;
import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocalizedEnumListCellRenderer extends DefaultListCellRenderer {
    private final String keyBase;

    public LocalizedEnumListCellRenderer(String keyBase) {
        this.keyBase = keyBase;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
        Object shown = value instanceof Enum ? BundleUtil.i18n(keyBase + "." + ((Enum<?>) value).name()) : value;
        return super.getListCellRendererComponent(list, shown, index, sel, focus);
    }
}
