/*
 * Yields one search object per entry of a String array property, read once from the controller at
 * construction. Each result keeps only its index and reads and writes the shared array through the
 * iterator. Replacing a value edits that array and then touches the property on the controller.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.gui.IconUtil;

import java.util.Iterator;

import javax.swing.Icon;

/**
 * A search implementation for String arrays.
 */
public class StringArrayPropSearchIterator implements Iterator<SearchObject> {
    private ConfigController controller;
    private WellKnownMetaProperty<String[]> property;
    private String[] value;
    private String location;
    private String extendedLocation;
    
    /**
     * Index of the next entry to hand out.
     */
    int pos=0;

    public StringArrayPropSearchIterator(ConfigController controller, WellKnownMetaProperty<String[]> prop, String location, String extendedLocation) {
        property=prop;
        this.controller=controller;
        this.value=controller.getPropertyValue(prop);
        this.location = location;
        this.extendedLocation = extendedLocation;
    }
    
    protected String getLocation() {
        return location;
    }
    
    public String getExtendedLocation() {
        return extendedLocation;
    }
    
    protected String[] getValue() {
        return value;
    }
    
    protected WellKnownMetaProperty<String[]> getProperty() {
        return property;
    }
    
    protected ConfigController getController() {
        return controller;
    }

    public boolean hasNext() {
        // A null array counts as empty.
        return value!=null && pos<value.length;
    }

    public SearchObject next() {
        // Does not check bounds; callers rely on hasNext.
        return new ArrayValueSearchObject(pos++);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    protected class ArrayValueSearchObject implements SearchObject {
        protected int position;
        
        public ArrayValueSearchObject(int pos) {
            this.position=pos;
        }
        
        public Icon getIcon() {
            return IconUtil.getIcon("node");
        }

        public String getName() {
            // Falls back to the raw property name when the bundle has no entry.
            String ret=BundleUtil.get().getString("fsql.metaprops."+property.getName());
            return ret!=null?ret:property.getName();
        }

        public String getOwnerName() {
            // Example: location Item1, position 2 and extended location Group1 give "Item1[2] -
            // Group1"; with a null extended location the result is "Item1[2]".
            return String.format("%s[%d]%s",getLocation(),position,extendedLocation==null?"":(" - "+extendedLocation));
        }

        public String getText() {
            return getValue()[position];
        }

        public void locate() {
        }

        public void setText(String s) {
            // The write goes into the array read at construction; touchProperty then tells the
            // controller that the property changed.
            getValue()[position]=s;
            getController().touchProperty(getProperty());
        }
    }
}
