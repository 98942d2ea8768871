// Stand-in for the host platform's page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.jidesoft.dialog.AbstractDialogPage;
import java.awt.Font;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class AbstractEditingCategory extends AbstractDialogPage {
    protected DesignerContext context;

    protected AbstractEditingCategory(String titleKey, Icon icon) {
        super(BundleUtil.get().getStringLenient(titleKey), icon);
    }

    protected AbstractEditingCategory(DesignerContext context, String titleKey, Icon icon) {
        this(titleKey == null ? "" : titleKey, icon);
        this.context = context;
    }

    /** The page's heading. */
    protected JComponent createBanner(String titleKey) {
        JLabel l = new JLabel(BundleUtil.get().getStringLenient(titleKey));
        l.setFont(l.getFont().deriveFont(Font.BOLD, 14f));
        return l;
    }

    @Override
    public void lazyInitialize() {
    }
}
