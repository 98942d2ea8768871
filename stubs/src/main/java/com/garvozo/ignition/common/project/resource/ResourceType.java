// Stand-in for the host platform's older resource type: a module id and a type id.
package com.garvozo.ignition.common.project.resource;

import java.io.Serializable;

public record ResourceType(String moduleId, String typeId) implements Serializable {
}
