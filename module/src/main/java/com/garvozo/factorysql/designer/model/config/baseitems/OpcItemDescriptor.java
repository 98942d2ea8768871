/*
 * Describes the OPC item type, whose default configuration drives the item from a new OPC tag
 * definition and names the item's target after that tag.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.designer.util.DBUtil;

public class OpcItemDescriptor extends ItemTypeDescriptor {


    public OpcItemDescriptor() {
        super("grouptag_opc");
    }

    public ItemConfig createDefaultItemConfig(){
        ItemConfig item = super.createDefaultItemConfig();
        // The new tag is named "OPC Item" and typed String; DBUtil.toSafeDBColumnName converts
        // that name into the default target name, so the two properties start out matching.
        TagDefinition tag = new TagDefinition("OPC Item", TagType.OPC);
        tag.setDataType(DataType.String);
        item.getProperties().set(CommonItemProperties.DRIVING_TAG_DEF, tag);
        item.getProperties().set(CommonItemProperties.TARGET_NAME, DBUtil.toSafeDBColumnName(tag.getName()));
        return item;
    }
}
