/*
 * Searches six fixed properties of a configured item. Name, out parameter, target name and driving
 * tag path become string results. The block segment and driving tag definition are searched
 * through the nested iterators that the inherited createIterator picks.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Search logic for the properties on a configured item.
 */
public class ItemPropertyIterator extends AbstractConfigObjectSearchIterator {
    private static WellKnownMetaProperty<?>[] SEARCHABLE_PROPS=new WellKnownMetaProperty<?>[] {
        CommonItemProperties.NAME, CommonItemProperties.OUT_PARAM, CommonItemProperties.TARGET_NAME,
        CommonItemProperties.DRIVING_TAG_PATH, CommonItemProperties.BLOCK_SEGMENT, CommonItemProperties.DRIVING_TAG_DEF
    };

    public ItemPropertyIterator() {
    }
    
    public ItemPropertyIterator(ConfigController controller, String fullItemPath) {
        this.setCurrentConfigController(controller, fullItemPath);
    }
    
    protected WellKnownMetaProperty<?>[] getElements() {
        return SEARCHABLE_PROPS;
    }
    
    protected boolean isIterable(WellKnownMetaProperty<?> property) {
        // Replaces the directory lookup: only these two properties descend, whatever the directory
        // says about the others.
        return property == CommonItemProperties.BLOCK_SEGMENT || property == CommonItemProperties.DRIVING_TAG_DEF;
    }
}
