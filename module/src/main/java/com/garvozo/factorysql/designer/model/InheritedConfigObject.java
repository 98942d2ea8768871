/*
 * Acts as a config object whose reads return each property's default, whose writes and resets do
 * nothing, and which reports no property as set or modified.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * A representation of a config object which presents a set of properties that always return the default
 * values.
 */

public class InheritedConfigObject implements DesignTimeConfigObject {

    public String getName() {
        return "Inherited";
    }

    public String getTypeKey() {
        return "inherited";
    }

    public boolean isIntersection() {
        return false;
    }

    public boolean isModified() {
        return false;
    }

    public boolean isPropertyModified(WellKnownMetaProperty<?> property) {
        return false;
    }

    public void resetChanges() {
    }

    public void resetModification(WellKnownMetaProperty<?> property) {
    }

    /**
     * Returns null for a name WellKnownPropertyDirectory does not know, otherwise that property's
     * default.
     */
    public MetaProperty getGenericProperty(String name) {
        WellKnownMetaProperty<?> p = WellKnownPropertyDirectory.getProperty(name);
        return p == null ? null : p.getDefault();
    }

    /**
     * The default's value is cast unchecked to T.
     */
    public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
        return (T) property.getDefault().getTypedValue();
    }

    public boolean isPropertySet(WellKnownMetaProperty<?> property) {
        return false;
    }

    public void setGenericProperty(MetaProperty property) {
    }

    public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
    }

    public void unsetProperty(String name) {
    }
}
