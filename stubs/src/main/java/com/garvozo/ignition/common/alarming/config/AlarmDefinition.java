// Stand-in for the host platform's alarm definition: a named set of property values.
package com.garvozo.ignition.common.alarming.config;

import com.garvozo.ignition.common.config.PropertyValue;

import java.util.Collection;

public interface AlarmDefinition {
    String getName();

    Collection<PropertyValue> getValues();
}
