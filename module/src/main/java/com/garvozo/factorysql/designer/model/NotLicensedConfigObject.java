/*
 * Stands in as a design-time config object for use when no valid module license is installed. It
 * reports a fixed name and type key and claims that nothing is modified or set. Every write or
 * reset is ignored, and both property reads return the property's default.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Generic ConfigObject for use when there is no valid license for the module
 * installed.
 */
public class NotLicensedConfigObject implements DesignTimeConfigObject {
    @Override
    public String getName() {
        return "Not Licensed";
    }

    @Override
    public String getTypeKey() {
        return "notlicensed";
    }

    @Override
    public boolean isIntersection() {
        return false;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isPropertyModified(WellKnownMetaProperty<?> property) {
        return false;
    }

    @Override
    public void resetChanges() {
    }

    @Override
    public void resetModification(WellKnownMetaProperty<?> property) {
    }

    @Override
    public MetaProperty getGenericProperty(String name) {
        // Resolves the name through the well-known property directory and returns that property's
        // default, so lookups by name and by property object agree.
        WellKnownMetaProperty<?> p = WellKnownPropertyDirectory.getProperty(name);
        return p.getDefault();
    }

    @Override
    public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
        // Always returns the default's typed value, because setPropertyValue stores nothing.
        return (T) property.getDefault().getTypedValue();
    }

    @Override
    public boolean isPropertySet(WellKnownMetaProperty<?> property) {
        return false;
    }

    @Override
    public void setGenericProperty(MetaProperty property) {
    }

    @Override
    public <T> void setPropertyValue(WellKnownMetaProperty<T> property, T value) {
    }

    @Override
    public void unsetProperty(String name) {
    }
}
