/*
 * Defines the group options tab from a settings icon, the "fsql.tabs.group.options" resource key
 * and the OptionsPanel class.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.factorysql.designer.panels.OptionsPanel;
import com.garvozo.ignition.client.icons.VectorIcons;

public class OptionsTabDefinition extends TabDefinition {

    public OptionsTabDefinition() {
        super(VectorIcons.get("settings"), "fsql.tabs.group.options", OptionsPanel.class);
    }
}
