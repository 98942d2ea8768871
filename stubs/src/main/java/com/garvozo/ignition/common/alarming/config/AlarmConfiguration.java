// Stand-in for the host platform's alarm configuration: the alarm definitions of a tag.
package com.garvozo.ignition.common.alarming.config;

import java.util.List;

public interface AlarmConfiguration {
    List<AlarmDefinition> getDefinitions();
}
