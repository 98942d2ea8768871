/*
 * Searches the address properties of a segment, chosen from its segment item type and from whether
 * its type key marks an explicit segment. The property list is built once in the constructor from
 * the controller set just before it, and the inherited walk then searches each property.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Search logic around a configured segment object.
 */
public class SegmentIterator extends AbstractConfigObjectSearchIterator {
    private WellKnownMetaProperty<?>[] searchProps;
    
    public SegmentIterator(ConfigController controller, String extendedPath) {
        setCurrentConfigController(controller, extendedPath);
        // Must follow setCurrentConfigController because it reads the segment through the
        // controller; a later controller change keeps this list.
        updateProperties();
    }

    /**The parent controller is the name*/    
    protected String getCurrentObjectName() {
        // Requires a PropertyEditConfigController, which is what
        // AbstractConfigObjectSearchIterator and ConfigObjectArrayIterator pass; the name labels
        // String array entries, as in Item1[0].
        return ((PropertyEditConfigController)getCurrentController()).getParentController().getName();
    }
    
    protected void updateProperties() {
        // Compared without case, so EXPLICIT_SEGMENT also counts.
        boolean explicit=getCurrentController().getTypeKey()!=null &&
                            getCurrentController().getTypeKey().equalsIgnoreCase("explicit_segment");
        switch(getCurrentController().getPropertyValue(CommonItemProperties.SEGMENT_ITEM_TYPE)) {
        case STATIC:
            searchProps=new WellKnownMetaProperty[] {
                CommonItemProperties.PATH_ARRAY
            };
            break;
        case OPCITEM:
            // Explicit segments search their path array; others search their address template.
            searchProps=new WellKnownMetaProperty[]{
                CommonItemProperties.OPCSERVER,
                explicit?CommonItemProperties.PATH_ARRAY:CommonItemProperties.ADDRESS_TEMPLATE
            };
            break;
        case SQLTAG:
            searchProps=new WellKnownMetaProperty[]{
                explicit?CommonItemProperties.PATH_ARRAY:CommonItemProperties.ADDRESS_TEMPLATE
            };
            break;
        default:
            break;
        }
    }
    
    @Override
    protected WellKnownMetaProperty<?>[] getElements() {
        return searchProps;
    }
}
