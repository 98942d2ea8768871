/*
 * Describes an action item row: a name, then expression type and text, a run-always flag, a target
 * name and data type, then the alert settings. Tokens are read in this column order, and any left
 * after the last column are read as alert states by the parent class.
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.config.serialization.elements.ItemElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

import org.xml.sax.helpers.AttributesImpl;

public class ActionItemEntity extends AlertableItemEntity
{
    public ActionItemEntity()
    {
        super("ActionItem");
        
        addAttributeColumn("name");
        addPropertyColumn(ConversionMetaProperties.EXPRESSIONTYPE);
        addPropertyColumn(ConversionMetaProperties.EXPRESSION);
        addPropertyColumn(CommonItemProperties.RUN_ALWAYS);
        addPropertyColumn(CommonItemProperties.TARGET_NAME);
        // Legacy names such as "vt_i2" in this column become the numeric code of a DataType.
        addCustomColumn(new DataTypeColumn());
        addPropertyColumn(ConversionMetaProperties.ALERTMODE);
        addPropertyColumn(ConversionMetaProperties.ALERTACKMODE);
        addPropertyColumn(ConversionMetaProperties.ALERTDEADBAND);
        addPropertyColumn(ConversionMetaProperties.ALERT_SEND_CLEAR);
        addPropertyColumn(ConversionMetaProperties.ALERTMESSAGEMODE);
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
        // Action and OPC items both produce ItemElement. This typeid of "1" tells them apart; OPC
        // items write "0".
        attr.addAttribute("", "typeid", "typeid", "", "1");
    }

    @Override
    public int getContextDepth()
    {
        // This is the same depth as OPC items and one less than the alert states read from the
        // same row.
        return 1;
    }


}
