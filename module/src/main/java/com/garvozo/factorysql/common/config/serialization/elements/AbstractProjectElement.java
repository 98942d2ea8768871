package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

import java.util.List;

/**
 * Processes the parsed elements into objects managed by instances of this class.  Groups found under this element,
 * directly or through nested project elements, are collected into the project config.
 *
 */
public abstract class AbstractProjectElement<T extends ProjectConfig> extends ConfigElement<T> {

    /**
     * createConfigObject runs here, before subclass field initializers, so implementations must
     * not depend on their own fields. Children need this object to exist when they are added.
     */
    public AbstractProjectElement() {
        this.setConfigObject(createConfigObject());
    }

    public abstract T createConfigObject();

    public void addChild(Element child) throws Exception {
        if (child instanceof GroupElement)
            instance.addGroup(((GroupElement)child).getConfigObject());
        else if (child instanceof ProjectElement){
            // Groups of a nested project are flattened into this project. Any other child type is
            // ignored without error.
            List<GroupConfig> groups = ((ProjectElement)child).getConfigObject().getGroups();
            for(GroupConfig g : groups) instance.addGroup(g);
        }
    }
}
