// Stand-in for the host platform's element of the simple XML reader: built per XML element, then handed its children.
package com.garvozo.ignition.common.xmlserialization.simple;

import org.xml.sax.Attributes;

public abstract class Element {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Called once, first; takes the "name" attribute as the element's name. */
    public void setAttributes(Attributes attr) throws Exception {
        if (attr.getValue("name") != null) name = attr.getValue("name");
    }

    /** Called with the text of an element that has no child elements. */
    public void setRawValue(String rawValue) throws Exception {
    }

    /** Called for each child element once the child is complete. */
    public void addChild(Element child) throws Exception {
    }

    public abstract Object getValue();
}
