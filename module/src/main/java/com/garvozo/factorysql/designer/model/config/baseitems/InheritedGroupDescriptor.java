/*
 * Describes the "inherited" group type, which registers no item types or tabs; in place of an item
 * list it shows a localized message label.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InheritedGroupDescriptor extends GroupTypeDescriptor {

    public static final String TYPE_ID = "inherited";

    public InheritedGroupDescriptor() {
        super(TYPE_ID);
    }

    /**
     * The message text is looked up through BundleUtil.i18n with the given resource key, and the
     * text sits at the top relative to the label's icon.
     */
    protected Component instantiateItemListComponent(ConfigController controller){
        JPanel panel = new JPanel(new BorderLayout());
        JLabel ret = new JLabel(BundleUtil.i18n("fsql.Groups.Inherited.Descriptor.Message"));
        ret.setVerticalTextPosition(SwingConstants.TOP);
        panel.add(ret, BorderLayout.CENTER);
        return ret;
    }
}
