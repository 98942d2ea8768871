/*
 * Turns the properties of one config object into find/replace search objects. A subclass supplies
 * the property list through getElements. For each property, the inherited array walk asks
 * isIterable, then either builds one SimpleStringPropertySearchObject through createResult or
 * descends into the nested iterator that createIterator picks from the property directory entry.
 * Every result and nested iterator built afterwards shares the controller and extended path set by
 * either setter. Each setter calls reset, so the walk restarts at the first property.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.designer.model.controllers.BasicConfigController;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.factorysql.designer.model.findreplace.searchobjects.SimpleStringPropertySearchObject;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.findreplace.SearchObjectAggregator;
import com.garvozo.ignition.designer.findreplace.SearchObjectCursor;

import java.util.Iterator;

/**
 * Walks a fixed list of properties on the current controller. Array properties and properties
 * holding a ConfigObject or a TagDefinition are searched through nested iterators. Every other
 * property yields one string search object.
 */
public abstract class AbstractConfigObjectSearchIterator extends AbstractArrayIterator<WellKnownMetaProperty<?>> {
    /**
     * Source of property values for every result and nested iterator; null until a setter runs,
     * and hasNext reports false while it is null.
     */
    private ConfigController currentController;
    /**
     * Passed unchanged to results and nested iterators as the location suffix; may be null.
     */
    private String extendedPath=null;
    
    /**
     * Sets the object to be searched. It will be wrapped as a {@link BasicConfigController}
     */
    public void setCurrentConfigObject(ConfigObject object, String extendedPath) {
        // Wrapping the object lets plain config objects follow the same path as controllers passed
        // to setCurrentConfigController.
        currentController=new BasicConfigController(object);
        this.extendedPath=extendedPath;
        // Without the reset, a walk left half done on the previous object would go on from its old
        // position and nested iterator.
        reset();
    }
    
    public void setCurrentConfigController(ConfigController timerController, String location) {
        this.currentController=timerController;
        this.extendedPath=location;
        reset();
    }
    
    @Override
    public boolean hasNext() {
        // Guards the inherited walk, which reads property values through the controller.
        if (currentController==null) return false;
        return super.hasNext();
    }
    
    protected String getCurrentObjectName() {
        return currentController.getName();
    }
    
    protected String getCurrentExtendedPath() {
        return extendedPath;
    }
    
    @Override
    protected abstract WellKnownMetaProperty<?>[] getElements();

    public ConfigController getCurrentController() {
        return currentController;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean isIterable(WellKnownMetaProperty<?> element) {
        // A property counts as nested only if the directory knows it and it is an array or holds a
        // ConfigObject or TagDefinition. Names the directory does not know fall through to createResult.
        WellKnownPropertyDirectory.PropertyEntry pe=WellKnownPropertyDirectory.getPropertyEntry(element.getName());
        
        return pe!=null && (pe.isArray() || ConfigObject.class.isAssignableFrom((Class<? extends ConfigObject>) pe.getElementType())
                || TagDefinition.class.isAssignableFrom((Class<? extends TagDefinition>) pe.getElementType()));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Iterator<SearchObject> createIterator(WellKnownMetaProperty<?> element) {
        WellKnownPropertyDirectory.PropertyEntry pe=WellKnownPropertyDirectory.getPropertyEntry(element.getName());
        // An array property is matched only for String or ConfigObject elements; other element
        // types reach the null return.
        if (pe.isArray()) {
            if (pe.getElementType()==String.class) {
                // The current object's name and extended path become the labels on each array
                // entry.
                return new StringArrayPropSearchIterator(getCurrentController(), (WellKnownMetaProperty<String[]>) element, getCurrentObjectName(), getCurrentExtendedPath());
            } else if (ConfigObject.class.isAssignableFrom((Class<? extends ConfigObject>) pe.getElementType())) {
                // Each element of the ConfigObject array is wrapped in its own sub-controller
                // inside ConfigObjectArrayIterator.
                return new ConfigObjectArrayIterator(getCurrentController(),(WellKnownMetaProperty<ConfigObject[]>) element);
            }
        } else {
            if (ConfigObject.class.isAssignableFrom((Class<? extends ConfigObject>)pe.getElementType())) {
                ConfigObject obj = (ConfigObject)getCurrentController().getPropertyValue(element);
                // The sub-controller ties edits on the nested object back to this property on the
                // current controller.
                PropertyEditConfigController subController = new PropertyEditConfigController(getCurrentController(), element, obj);
                if (obj instanceof ItemConfig) {
                    return new ItemPropertyIterator(subController, getCurrentExtendedPath());
                } else if (obj instanceof SegmentConfig) {
                    return new SegmentIterator(subController, getCurrentExtendedPath());
                }
            } else if (TagDefinition.class.isAssignableFrom((Class<? extends TagDefinition>)pe.getElementType())) {
                TagDefinition tagdef=(TagDefinition)getCurrentController().getPropertyValue(element);
                // Only a non-null tag definition is searched; a null one falls to the null return.
                if (tagdef!=null) {
                    return new SearchObjectAggregator(null, 
                                new SearchObjectCursor[]{new GroupTagPropertyIterator(getCurrentController(), tagdef, getCurrentExtendedPath())}
                    						);
                }
            }
        }
        // The inherited walk treats a null iterator as an empty one and moves straight to the next
        // property. Example: a ConfigObject property holding neither an ItemConfig nor a
        // SegmentConfig adds no results.
        return null;
    }

    @Override
    protected SearchObject createResult(WellKnownMetaProperty<?> element) {
        // A null result here also makes the inherited walk go on to the next property instead of
        // ending.
        return getCurrentController()==null?null:new SimpleStringPropertySearchObject(getCurrentController(),element, extendedPath);
    }
}
