// Stand-in for the host platform's tag definition: a named tag with a type, data type, attributes and alarms.
package com.garvozo.ignition.common.sqltags;

import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class TagDefinition implements PropertySet, Serializable, com.garvozo.ignition.common.sqltags.model.TagNode, com.garvozo.ignition.common.sqltags.model.MutableTag {
    private String name;
    private final TagType type;
    private DataType dataType;
    private final Map<TagProp, QualifiedValue> attributes = new EnumMap<>(TagProp.class);
    private AlarmConfiguration alarmStates;

    public TagDefinition(String name, TagType type) {
        this.name = name;
        this.type = type;
    }

    /** A copy of the tag's name, type, data type and attributes. */
    public TagDefinition(com.garvozo.ignition.common.sqltags.model.Tag tag) {
        this(tag.getName(), tag.getType());
        this.dataType = tag.getDataType();
        for (TagProp p : TagProp.values()) {
            QualifiedValue v = tag.getAttribute(p);
            if (v != null) {
                attributes.put(p, v);
            }
        }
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

    /** The attribute's value (Name: the tag's name), or the property's default when it was never set. */
    public QualifiedValue getAttribute(TagProp prop) {
        QualifiedValue v = prop == TagProp.Name ? new BasicQualifiedValue(name) : attributes.get(prop);
        return v != null ? v : new BasicQualifiedValue(prop.getDefaultValue());
    }

    /** The value of a tag property's attribute (Name and DataType: the tag's own); null for other properties. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        if (property == TagProp.Name || property == TagProp.DataType) {
            return (T) (property == TagProp.Name ? name : dataType);
        }
        return property instanceof TagProp ? (T) getAttribute((TagProp) property).getValue() : null;
    }

    public QualifiedValue getCurrentValue() {
        return getAttribute(TagProp.Value);
    }

    /** Sets the attribute; the Name attribute sets the tag's name. */
    public void setAttribute(TagProp prop, QualifiedValue value) {
        if (prop == TagProp.Name) {
            name = (String) value.getValue();
        } else {
            attributes.put(prop, value);
        }
    }

    public AlarmConfiguration getAlarmStates() {
        return alarmStates;
    }

    public void setAlarmStates(AlarmConfiguration alarmStates) {
        this.alarmStates = alarmStates;
    }

    public QualifiedValue getAttribute(Property prop) {
        return prop instanceof TagProp ? getAttribute((TagProp) prop) : null;
    }

    public void setAttribute(Property prop, QualifiedValue value) {
        if (prop instanceof TagProp) {
            setAttribute((TagProp) prop, value);
        }
    }

    /** A tag definition has no child tags. */
    public java.util.List<com.garvozo.ignition.common.sqltags.model.TagNode> getChildren() {
        return java.util.List.of();
    }

    /** Sets a tag property's attribute; the Name and DataType properties set the name and data type. */
    public <T> void set(Property<T> property, T value) {
        if (property == TagProp.DataType && (value == null || value instanceof DataType)) {
            dataType = (DataType) value;
        } else if (property == TagProp.Name) {
            name = (String) value;
        } else if (property instanceof TagProp) {
            attributes.put((TagProp) property, new BasicQualifiedValue(value));
        }
    }

    public void remove(Property<?> property) {
        if (property instanceof TagProp) {
            attributes.remove(property);
        }
    }
}
