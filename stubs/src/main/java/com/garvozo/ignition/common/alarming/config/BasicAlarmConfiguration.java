// Stand-in for the host platform's basic alarm configuration.
package com.garvozo.ignition.common.alarming.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicAlarmConfiguration implements AlarmConfiguration, Serializable {
    private final List<AlarmDefinition> definitions = new ArrayList<>();

    public void add(AlarmDefinition definition) {
        definitions.add(definition);
    }

    @Override
    public List<AlarmDefinition> getDefinitions() {
        return definitions;
    }
}
