/*
 * Describes the "historical" group type: it registers OPC, action and tag-reference item types,
 * adds action, trigger and options tabs, and turns off item mode selection, tag write targets and
 * write-to-tag in its item editors.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.HistoricalGroupActionPanel;

public class HistoricalGroupDescriptor extends BasicGroupTypeDescriptor {

    public HistoricalGroupDescriptor() {
        super("historical");

        getItemTypes().add(new OpcItemDescriptor());
        getItemTypes().add(new ActionItemDescriptor());
		getItemTypes().add(new TagReferenceItemDescriptor());

        // The action tab is built with this group's own action panel class, and the tabs appear in
        // the order they are added here: action, trigger, options.
        getTabDefinitions().add(new ActionTabDefinition(HistoricalGroupActionPanel.class));
        getTabDefinitions().add(new TriggerTabDefinition());
        getTabDefinitions().add(new OptionsTabDefinition());
    }

    protected boolean supportsItemModeSelection(){
        return false;
    }

    protected boolean allowTagWriteTargets(){
        return false;
    }

    /**
     * An anonymous subclass of the basic editor factory changes only supportsWriteToTag, so item
     * editors opened for this group keep the base panels but offer no write-to-tag option.
     */
    protected GroupEditorFactory getEditorFactory(ItemTypeDescriptor itemDesc, ConfigController controller){
        return new GroupTypeDescriptor.BasicGroupEditorFactory(itemDesc, controller){
            @Override
            protected boolean supportsWriteToTag(){
                return false;
            }
        };
    }
}
