/*
 * Describes an OPC item row: server, item path and value property come first, then the name and
 * data type. Deadband, scaling, clamping, read-only and comparison settings follow, then the meter
 * and retentive flags and the alert settings. Tokens are read in this column order, and anything
 * left after the last alert column is read as alert states by the parent class. The result is an
 * ItemElement with typeid "0".
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.config.serialization.elements.ItemElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

import org.xml.sax.helpers.AttributesImpl;

public class OpcItemEntity extends AlertableItemEntity
{
    public OpcItemEntity()
    {
        super("Item");
        
        addPropertyColumn(CommonItemProperties.OPCSERVER);
        addPropertyColumn(ConversionMetaProperties.OPCITEMPATH);
        addPropertyColumn(CommonItemProperties.VALUE_PROPERTY);
        
        // Here the name is the fourth column, after the three address columns. Action items and
        // groups put it first, so rows of the two item kinds do not line up.
        addAttributeColumn("name");

        // Converts legacy names, so "vt_r4" is stored as the Float4 code.
        addCustomColumn(new DataTypeColumn());
        addPropertyColumn(ConversionMetaProperties.DEADBAND);
        addPropertyColumn(ConversionMetaProperties.SCALEMODE);
        addPropertyColumn(ConversionMetaProperties.CLAMPMODE);
        addPropertyColumn(ConversionMetaProperties.RAWLOW);
        addPropertyColumn(ConversionMetaProperties.RAWHIGH);
        addPropertyColumn(ConversionMetaProperties.SCALEDLOW);
        addPropertyColumn(ConversionMetaProperties.SCALEDHIGH);
        addPropertyColumn(ConversionMetaProperties.READ_ONLY);
        addPropertyColumn(CommonItemProperties.COMPARISON_MODE);
        addPropertyColumn(ConversionMetaProperties.HOUR_METER);
        addPropertyColumn(ConversionMetaProperties.EVENT_METER);
        addPropertyColumn(ConversionMetaProperties.ON_ZERO);
        addPropertyColumn(ConversionMetaProperties.RETENTIVE);
        addPropertyColumn(ConversionMetaProperties.ALERTMODE);
        addPropertyColumn(ConversionMetaProperties.ALERTACKMODE);
        addPropertyColumn(ConversionMetaProperties.ALERTDEADBAND);
        addPropertyColumn(ConversionMetaProperties.ALERT_SEND_CLEAR);
        addPropertyColumn(ConversionMetaProperties.ALERTMESSAGEMODE);
        // This is the final column. The inherited readObject starts reading alert states right
        // after it, at start plus the number of columns.
        addPropertyColumn(ConversionMetaProperties.ALERTMESSAGE);


    }

    @Override
    protected Element createElement()
    {
        return new ItemElement();
    }

    @Override
    protected void setStaticAttributes(AttributesImpl attr)
    {
        super.setStaticAttributes(attr);
        // "0" marks OPC items; action items write "1" in the same ItemElement type.
        attr.addAttribute("", "typeid", "typeid", "", "0");
    }

    @Override
    public int getContextDepth()
    {
        return 1;
    }

   
}
