/*
 * Searches five fixed group properties: table name, where clause, and the trigger, handshake and
 * failure handshake paths. The inherited walk turns each one into a string result or a nested
 * iterator.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Search logic surrounding the properties on a group object.
 */
public class GroupPropertyIterator extends AbstractConfigObjectSearchIterator {
    /**
     * Shared by every instance and returned directly by getElements, so it must not be modified.
     */
    private static WellKnownMetaProperty<?>[] SEARCHABLE_PROPS=new WellKnownMetaProperty<?>[] {
        CommonGroupProperties.TABLE_NAME, CommonGroupProperties.WHERE_CLAUSE, 
        CommonGroupProperties.TRIGGER_PATH, CommonGroupProperties.HANDSHAKE_PATH,
        CommonGroupProperties.FAILURE_HANDSHAKE_PATH
    };
    
    public GroupPropertyIterator() {
        
    }
    
    public GroupPropertyIterator(ConfigController controller, String fullGroupPath) {
        this.setCurrentConfigController(controller, fullGroupPath);
    }

    protected WellKnownMetaProperty<?>[] getElements() {
        return SEARCHABLE_PROPS;
    }
}
