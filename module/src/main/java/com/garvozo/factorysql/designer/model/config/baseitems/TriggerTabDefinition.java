/*
 * Defines the group trigger tab from a "preview" icon, the "fsql.tabs.group.trigger" resource key
 * and the TriggerPanel class.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.factorysql.designer.panels.TriggerPanel;
import com.garvozo.ignition.client.icons.VectorIcons;

public class TriggerTabDefinition extends TabDefinition {

    public TriggerTabDefinition() {
        super(VectorIcons.get("preview"), "fsql.tabs.group.trigger", TriggerPanel.class);
    }
}
