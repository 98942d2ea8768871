// Stand-in for the host platform's titled section border.
package com.garvozo.ignition.designer.sqltags.editor.borders;

import com.garvozo.ignition.common.BundleUtil;
import javax.swing.border.TitledBorder;

public class CategorySectionBorder extends TitledBorder {
    public CategorySectionBorder(String titleKey) {
        super(BundleUtil.get().getStringLenient(titleKey));
    }
}
