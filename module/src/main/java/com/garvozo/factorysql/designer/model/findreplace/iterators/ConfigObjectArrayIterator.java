/*
 * Walks the ConfigObject array held by one property and searches each element through a nested
 * iterator: ItemPropertyIterator for items, SegmentIterator for segments. Each element is edited
 * through a PropertyEditConfigController built over the parent controller and the array property.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.designer.model.controllers.BasicConfigController;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.designer.findreplace.SearchObject;

import java.util.Iterator;

/**
 * An iterator for arrays of ConfigObjects.
 */
public class ConfigObjectArrayIterator extends AbstractArrayIterator<ConfigObject> {
    ConfigObject[] elements;
    ConfigController controller;
    WellKnownMetaProperty<ConfigObject[]> property;
    String extendedPath;

    /**
     * Leaves the elements null, so setCurrentConfigObject must run before iterating, since the
     * inherited walk reads getElements().length.
     */
    public ConfigObjectArrayIterator(WellKnownMetaProperty<ConfigObject[]> property) {
        this.property=property;
    }
    
    public ConfigObjectArrayIterator(ConfigController controller, WellKnownMetaProperty<ConfigObject[]> properties) {
        this.controller=controller;
        this.property=properties;
        // The array is read once here; extendedPath stays null, so nested results carry no
        // location suffix.
        updateElements();
    }
   
    public void setCurrentConfigObject(ConfigObject object, String extendedPath) {
        this.controller=new BasicConfigController(object);
        this.extendedPath=extendedPath;
        // Re-reads the array from the new object; the walk position is not reset here.
        updateElements();
    }
    
    protected void updateElements() {
        elements  = controller.getPropertyValue(property);
    }
    
    @Override
    protected SearchObject createResult(ConfigObject element) {
        return null;
    }
    
    @Override
    protected ConfigObject[] getElements() {
        return elements;
    }
    
    @Override
    protected boolean isIterable(ConfigObject element) {
        // Every element descends into a nested iterator, so the inherited walk never calls
        // createResult.
        return true;
    }
    
    @Override
    protected Iterator<SearchObject> createIterator(ConfigObject element) {
        PropertyEditConfigController subController=new PropertyEditConfigController(controller, property, element);
        if (element instanceof ItemConfig) {
            return new ItemPropertyIterator(subController, extendedPath);
        } else if (element instanceof SegmentConfig) {
            return new SegmentIterator(subController, extendedPath);
        }
        // Elements of other types get no iterator, and the inherited walk moves on to the next
        // element.
        return null;
    }
}
