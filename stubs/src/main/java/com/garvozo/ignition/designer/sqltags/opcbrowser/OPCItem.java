// Stand-in for the host platform's OPC item chosen from the browser.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import java.util.List;

public class OPCItem {
    private final String name;
    private final BrowseElement element;
    private final List<OPCItem> children;

    /** A branch with its items. */
    public OPCItem(String name, List<OPCItem> children) {
        this.name = name;
        this.element = null;
        this.children = children;
    }

    public OPCItem(BrowseElement element) {
        this.name = element.getName();
        this.element = element;
        this.children = List.of();
    }

    public OPCItemType getType() { return element == null ? OPCItemType.BRANCH : OPCItemType.ITEM; }

    public BrowseElement getBrowseElement() { return element; }

    public List<OPCItem> getChildren() { return children; }

    /** True once the item's details (its data type) are known. */
    public boolean isComplete() { return element == null || element.getDataType() != null; }

    public TagDefinition createTag() {
        TagDefinition t = new TagDefinition(name, TagType.OPC);
        if (element != null) {
            t.setAttribute(TagProp.OPCServer, new BasicQualifiedValue(element.getServer()));
            t.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue(element.getItemId()));
            t.setDataType(element.getDataType() == null ? null : DataType.valueOf(element.getDataType()));
        }
        return t;
    }

    @Override
    public String toString() { return name; }
}
