// Stand-in for the host platform's tag definition: a named tag with a type, data type, attributes and alarms.
package com.garvozo.ignition.common.sqltags;

import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class TagDefinition implements Serializable {
    private String name;
    private final TagType type;
    private DataType dataType;
    private final Map<TagProp, QualifiedValue> attributes = new EnumMap<>(TagProp.class);
    private AlarmConfiguration alarmStates;

    public TagDefinition(String name, TagType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TagType getType() {
        return type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /** The attribute's value, or the property's default when it was never set. */
    public QualifiedValue getAttribute(TagProp prop) {
        QualifiedValue v = attributes.get(prop);
        return v != null ? v : new BasicQualifiedValue(prop.getDefaultValue());
    }

    public void setAttribute(TagProp prop, QualifiedValue value) {
        attributes.put(prop, value);
    }

    public AlarmConfiguration getAlarmStates() {
        return alarmStates;
    }

    public void setAlarmStates(AlarmConfiguration alarmStates) {
        this.alarmStates = alarmStates;
    }
}
