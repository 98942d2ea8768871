/*
 * Describes a standard group row: name and path attributes, then update rate and units, item
 * comparison mode, data source, and flags for table creation, timestamp and quality storage. It
 * produces a GroupElement tagged with typeKey "standard". Item entities added to it are gathered
 * into the configured-items array by AbstractGroupEntity.
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.serialization.elements.GroupElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

import org.xml.sax.helpers.AttributesImpl;

public class StandardGroupEntity extends AbstractGroupEntity
{

    public StandardGroupEntity()
    {
        super("Group");

        // The two attribute columns come first, so a group row starts with its name and then its
        // path.
        addAttributeColumn("name");
        addAttributeColumn("path");
        addPropertyColumn(CommonGroupProperties.UPDATE_RATE);
        addPropertyColumn(CommonGroupProperties.UPDATE_UNITS);
        addPropertyColumn(CommonGroupProperties.ITEM_COMPARISON_MODE);
        addPropertyColumn(CommonGroupProperties.DATA_SOURCE);
        addPropertyColumn(CommonGroupProperties.AUTO_CREATE_TABLE);
        addPropertyColumn(CommonGroupProperties.STORE_TIMESTAMP);
        addPropertyColumn(CommonGroupProperties.STORE_QUALITY);
    }

    @Override
    protected Element createElement()
    {
        return new GroupElement();
    }


    @Override
    protected void setStaticAttributes(AttributesImpl attr)
    {
        super.setStaticAttributes(attr);
        // This is added after the inherited static attributes, so typeKey appears together with
        // whatever the base class sets.
        attr.addAttribute("", "typeKey", "typeKey", "", "standard");
    }

}
