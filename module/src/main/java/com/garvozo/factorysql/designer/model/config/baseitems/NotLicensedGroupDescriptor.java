/*
 * Describes the "notlicensed" group type, whose item list area shows a fixed message that the
 * selected groups are not licensed in this edition.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NotLicensedGroupDescriptor extends GroupTypeDescriptor {

    public static final String TYPE_ID = "notlicensed";

    public NotLicensedGroupDescriptor() {
        super(TYPE_ID);
    }

    protected Component instantiateItemListComponent(ConfigController controller){
        JPanel panel = new JPanel(new BorderLayout());
        // The leading html tag makes Swing render the label as HTML, and the center tag centers
        // the message text.
        JLabel ret = new JLabel("<html><center>The selected group(s) are not licensed for use in this edition.");
        ret.setVerticalTextPosition(SwingConstants.TOP);
        panel.add(ret, BorderLayout.CENTER);
        return ret;
    }
}
