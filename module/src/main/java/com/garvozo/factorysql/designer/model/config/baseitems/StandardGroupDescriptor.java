/*
 * Describes the "standard" group type with OPC, action and tag-reference item types and action,
 * trigger and options tabs, using StandardActionPanel for the action tab and overriding nothing
 * else.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.panels.StandardActionPanel;

public class StandardGroupDescriptor extends BasicGroupTypeDescriptor {

    public static final String TYPE_ID = "standard";

    public StandardGroupDescriptor() {
        super(TYPE_ID);

        getItemTypes().add(new OpcItemDescriptor());
        getItemTypes().add(new ActionItemDescriptor());
		getItemTypes().add(new TagReferenceItemDescriptor());

        getTabDefinitions().add(new ActionTabDefinition(StandardActionPanel.class));
        getTabDefinitions().add(new TriggerTabDefinition());
        getTabDefinitions().add(new OptionsTabDefinition());
    }
}
