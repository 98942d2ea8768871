package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.xmlserialization.simple.Element;
import com.garvozo.ignition.common.xmlserialization.simple.ImportFormatException;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Contains the array of elements contained in the current node.  Provides storage of array data.  Results in a simple object array
 * typed out to the correct type of the contained elements.
 *
 */
public class PropertyElement extends com.garvozo.ignition.common.xmlserialization.simple.Element {

    /**
     * Element type and array flag come from the property directory once the name is known.
     */
    protected Type valueElemType = null;
    protected boolean isArray = false;
    protected List<Object> values = new ArrayList<Object>();

    public PropertyElement() {
        super();
    }

    /**
     * Resolves type info immediately, so an unknown name throws here.
     */
    public PropertyElement(String name) throws Exception {
        super();
        this.setName(name);
        this.updatePropertyInfo();
    }

    public void setAttributes(Attributes attr) throws Exception {
        super.setAttributes(attr);
        // Checked after super.setAttributes because the name comes from the attributes. A missing
        // or empty name fails the import.
        if (this.getName() == null || "".equals(this.getName()))
            throw new ImportFormatException("Unnamed property element found.");

        //set the type info for this property
        this.updatePropertyInfo();
    }

    protected void updatePropertyInfo() throws Exception {

        //set the type element info based on the type of property this is
        WellKnownPropertyDirectory.PropertyEntry propEntry = WellKnownPropertyDirectory.getPropertyEntry(getName());

        if (propEntry != null) {
            this.valueElemType = propEntry.getElementType();
            this.isArray = propEntry.isArray();
        } else {
            throw new ImportFormatException("An unknown property type '" + getName() + "' was found.");
        }
    }

    public void addChild(Element child) throws Exception {

        //add in the element
        this.addValue(child.getValue());
    }

    /**
     * Null passes unchecked. Non-null values must already be instances of the element type,
     * because no conversion happens here.
     */
    protected void addValue(Object value) throws Exception {
        //before adding in check the type
        if (value != null && !((Class) this.valueElemType).isAssignableFrom(value.getClass()))
            throw new ImportFormatException(String.format("Type of property value cannot be coerced to the correct type. Property: %s Value: %s Expected type: %s", getName(), value, this.valueElemType));

        //go ahead and add in the value
        this.values.add(value);
    }

    /**
     * Text content of array properties is ignored. Scalar text is coerced to the element type, and
     * that coercion may throw.
     */
    public void setRawValue(String value) throws Exception {

        //make sure this isnt an array
        if (this.isArray) {
            //raw values are ignored for array properties
        } else {
            //coerce to the element type before adding
            Object typedVal = TypeUtilities.coerce(value, (Class) this.valueElemType);
            this.addValue(typedVal);
        }
    }

    public Object getValue() {
        if (this.isArray) {
            // Values keep child order, and with no children the result is an empty typed array.
            // Scalars return the first value or null, and later values are ignored.
            Object[] array = (Object[]) Array.newInstance((Class) this.valueElemType, this.values.size());
            return values.toArray(array);
        } else {
            //in the case of just a single prop value we wont have any more than 1 value in this array, and thats ok.
            return this.values.size() == 0 ? null : this.values.get(0);
        }
    }
}
