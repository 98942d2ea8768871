/*
 * Writes a list of group configurations out as nested XML, using the element methods inherited
 * from SimpleXMLWriter. The path-based writeProject opens the output, writes one Project element
 * holding one Groups element, and closes the output in a finally block. Inside Groups, each group
 * becomes a GroupConfig element whose child elements come from writeProperties. That method picks
 * a form per property: item arrays, alert states, column bindings and string arrays become
 * children of a complex Property element, while tag definitions and segments are converted and
 * written recursively. Because endElement takes no name, each branch pairs every startElement with
 * one endElement.
 */
package com.garvozo.factorysql.common.config.serialization.xml;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.alarming.config.BoundAlarmProperty;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.gui.progress.ProgressListener;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.AlarmState;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.xmlserialization.simple.SimpleXMLWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class XmlConfigSerializer extends SimpleXMLWriter {

    /**
     * Serialize the configuration in the provided project, to the XML file specified by filePath.
     *
     * @param filePath the file to save to.
     * @param project  the project config object.
     * @param progress an optional progress listener that can tell the UI the operation is in progress.
     * @throws Exception if there is an error writing to the file.
     */
    public void writeProject(String filePath, ProjectConfig project, ProgressListener progress) throws Exception {

        // Only the group list is used; the project must be non-null.
        List<GroupConfig> groups = project.getGroups();

        writeProject(filePath, groups, progress);
    }

    public void writeProject(String filePath, List<GroupConfig> groups, ProgressListener progress) throws Exception {
        // The output has to be opened before any element is written; the finally block closes it
        // even when writing throws.
        initialize(filePath);
        try {
            writeProject(groups, progress);
        } finally {
            close();
        }
    }

    protected void writeProject(List<GroupConfig> groups, ProgressListener progress) throws Exception {
        // The progress maximum is the group count, and progress is set after each group is
        // written, so three groups report 1, 2 and then 3.
        if (progress != null) {
            progress.setProgressMax(groups.size());
            progress.setIndeterminate(false);
        }

        startElement(Tokens.PROJECT);
        startElement(Tokens.GROUPS);
        int pos = 0;
        for (GroupConfig g : groups) {
            // Attributes are passed as alternating name/value pairs, giving typeKey, name and path
            // attributes.
            writeConfigObject(Tokens.GROUPCONFIG, g.getProperties(), "typeKey", g.getTypeKey(), "name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    g.getName(), "path", g.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
            if (progress != null) {
                pos++;
                progress.setProgress(pos);
            }
        }
        // The first endElement closes Groups and the second closes Project, in the reverse of
        // their opening order.
        endElement();
        endElement();
    }


    protected void writeAlarmProperties(final AlarmDefinition definition) throws IOException {

        // The definition's name is written as an attribute, which is why the loop below skips the
        // "name" value so that it does not appear twice.
        startElement(Tokens.ALARMDEFINITION, "name", definition.getName(), "isComplex", "true");
        for (PropertyValue value : definition.getValues()) {
            if (!value.getProperty().getName().equals("name")) {
                final List<String> attr = new ArrayList<String>();
                attr.add("name");
                attr.add(value.getProperty().getName());

                // Bound values get an extra bindtype attribute, and their string representation is
                // used as the text; all other values use their encoded value as the text.
                if (value.getValue() instanceof BoundAlarmProperty) {
                    attr.add("bindtype");
                    attr.add(((BoundAlarmProperty) value.getValue()).getBindType().toString());
                    writeElement(Tokens.ALARMPROPERTY, attr, encodeValue(((BoundAlarmProperty) value.getValue()).getStringRepresentation()));
                } else {
                    writeElement(Tokens.ALARMPROPERTY, Arrays.asList("name", value.getProperty().getName()), encodeValue(value.getValue()));
                }
            }
        }
        endElement();
    }

    protected void writeProperties(MetaPropertyCollection props) throws IOException {

        // A null collection writes nothing, so a config object without properties becomes an empty
        // element.
        if (props == null) {
            return;
        }

        for (MetaProperty prop : sort(props)) {

            // The name property is always skipped here, because callers that have a name pass it
            // as an attribute of the enclosing element.
            if (prop.getName().equals(CommonItemProperties.NAME.getName())) {
                continue;
            }

            WellKnownPropertyDirectory.PropertyEntry propInfo = WellKnownPropertyDirectory.getPropertyEntry(prop.getName());

            // A property missing from the directory is logged and dropped, so it is absent from
            // the export rather than written in a guessed form.
            if (propInfo == null) {
                LoggerFactory.getLogger(getClass())
                        .warn("Unknown property '{}' found, value will not be present in export.", prop.getName()); //$NON-NLS-1$
                continue;
            }

            // alarm definitions are written as their own element
            if (prop.getName().equalsIgnoreCase(ConversionMetaProperties.ALARM_DEFINITIONS.getName())) {
                // This check runs before the isArray test and ends with continue, so alarm
                // definitions never take the generic complex-property path.
                startElement(Tokens.ALARMDEFINITIONS);

                AlarmDefinition[] definitions = ConversionMetaProperties.ALARM_DEFINITIONS.getValueFrom(props);

                for (AlarmDefinition def : definitions) {
                    writeAlarmProperties(def);
                }

                endElement();
                continue;
            }

            // Array properties become a Property element with isComplex="true", and their children
            // depend on the property name.
            if (propInfo.isArray()) {

                // complex property
                startElement(Tokens.PROPERTY, "name", prop.getName(), "isComplex", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                // arrays
                if (prop.getName().equalsIgnoreCase(CommonGroupProperties.CONFIGURED_ITEMS.getName())) {

                    ItemConfig[] itms = (ItemConfig[]) prop.getValue();

                    // A null or empty item array leaves the complex Property element empty.
                    if (itms != null && itms.length > 0) {
                        for (ItemConfig itm : itms) {
                            writeConfigObject(Tokens.ITEMCONFIG, itm.getProperties(), "name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    itm.getName(), "typeId", //$NON-NLS-1$ //$NON-NLS-2$
                                    getTypeIdForItem(itm).toString());
                        }
                    }

                }

                else if (prop.getName().equalsIgnoreCase(ConversionMetaProperties.ALERT_STATES.getName())) {

                    // Each alert state is copied into a new collection of eight conversion
                    // properties so that writeConfigObject can write it like any other config
                    // object, with its name as an attribute.
                    AlarmState[] states = ConversionMetaProperties.ALERT_STATES.getValueFrom(props);

                    for (AlarmState state : states) {
                        MetaPropertyCollection alertProps = new MetaPropertyCollection();
                        alertProps.set(ConversionMetaProperties.ALERT_STATE_FLAGS, state.getFlags());
                        alertProps.set(ConversionMetaProperties.ALERT_LOW_SETPOINT, state.getLoLimit());
                        alertProps.set(ConversionMetaProperties.ALERT_LOW_TAGPATH, state.getLoTagPath());
                        alertProps.set(ConversionMetaProperties.ALERT_HIGH_SETPOINT, state.getHiLimit());
                        alertProps.set(ConversionMetaProperties.ALERT_HIGH_TAGPATH, state.getHiTagPath());
                        alertProps.set(ConversionMetaProperties.ALERT_SEVERITY, state.getSeverity());
                        alertProps.set(ConversionMetaProperties.ALERT_TIMEDB, state.getTimeDeadband());
                        alertProps.set(ConversionMetaProperties.ALERT_TIMEDB_UNITS, state.getTimeDeadbandUnits());

                        writeConfigObject(Tokens.ALERTSTATE, alertProps, "name", state.getName()); //$NON-NLS-1$
                    }
                }

                // This starts a new if statement rather than continuing the else-if chain above,
                // so the binding and String checks still run after item or alert-state children
                // have been written.
                if (prop.getName().equalsIgnoreCase(CommonGroupProperties.KEY_VALUE_BINDINGS.getName())) {

                    ColumnBinding[] bindings = prop.getValueAs(ColumnBinding[].class);
                    if (bindings != null) {
                        for (ColumnBinding cb : bindings) {
                            // Each binding becomes a ColumnBinding element with the column name
                            // and the binding type's enum name as attributes and the encoded
                            // target as its text.
                            writeElement("ColumnBinding", Arrays.asList("columnName", cb.getColumnName(), "bindingType", cb.getBindingType().name()), encodeValue(cb.getBindingTarget()));
                        }
                    }

                } else if (propInfo.getElementType() == String.class) {

                    // Each string entry becomes a String element without attributes; array
                    // properties of other element types end up as an empty complex Property.
                    String[] values = (String[]) prop.getValue();
                    if (values != null && values.length > 0) {
                        for (int i = 0; i < values.length; i++) {
                            writeElement(Tokens.STRING, null, encodeValue(values[i]));
                        }
                    }
                }

                // end complex property
                endElement();
            } else if (prop.getName().equalsIgnoreCase(CommonItemProperties.DRIVING_TAG_DEF.getName())) {

                // The tag definition's properties are written straight into the current element,
                // with no wrapping element of their own.
                writeTagDefinition((TagDefinition) prop.getValue());

            }

            else if (prop.getName().equalsIgnoreCase(CommonItemProperties.BLOCK_SEGMENT.getName())) {

                // the segment is written as a complex segment array property
                SegmentConfig val = CommonItemProperties.BLOCK_SEGMENT.getValueFrom(props);
                // A null segment writes nothing; otherwise the single segment is exported in array
                // form, as one Segment element inside a complex Property named after
                // SEGMENT_ARRAY.
                if (val != null) {
                    startElement(Tokens.PROPERTY, "name", ConversionMetaProperties.SEGMENT_ARRAY.getName(), "isComplex", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    writeConfigObject(Tokens.SEGMENT, val.getProperties(), "typeKey", //$NON-NLS-1$
                            val.getTypeKey());
                    endElement();
                }

            } else {

                // Scalar properties become a Property element with a name attribute and the
                // encoded value as text.
                writeElement("Property", Arrays.asList("name", prop.getName()), encodeValue(prop.getValue()));

            }
        }

    }

    /**
     * Moves the target data type property to the front and keeps every other property in the
     * collection's own order; for example, [A, TARGET_DATA_TYPE, B] becomes [TARGET_DATA_TYPE, A,
     * B].
     */
    private static Collection<MetaProperty> sort(MetaPropertyCollection props) {
        // force TARGET_DATA_TYPE to be the first property listed, if it's not already first.
        if (props.getProperties().containsKey(CommonItemProperties.TARGET_DATA_TYPE.getName())) {
            List<MetaProperty> properties = new ArrayList<>(props.getProperties().values());

            final MetaProperty dataTypeProp = props.getProperties().get(CommonItemProperties.TARGET_DATA_TYPE.getName());
            // A copied list is built only when the property has to move; when it is absent, the
            // collection's own values view is returned unchanged.
            if (properties.indexOf(dataTypeProp) != 0) {
                properties.remove(dataTypeProp);
                properties.add(0, dataTypeProp);
            }

            return properties;
        }

        return props.getProperties().values();
    }

    // maps an item's type key to the numeric type id written to the export
    protected Integer getTypeIdForItem(ItemConfig item) {
        // The mapping is grouptag_action to 1, block_item to 2 and grouptag_sqltref to 3;
        // grouptag_opc and any unrecognized key give 0, and a null key throws
        // NullPointerException.
        final String key = item.getTypeKey();

        if (key.equals("grouptag_action")) { //$NON-NLS-1$
            return 1;
        }

        if (key.equals("block_item")) { //$NON-NLS-1$
            return 2;
        }

        if (key.equals("grouptag_opc")) { //$NON-NLS-1$
            return 0;
        }

        if (key.equals("grouptag_sqltref")) { //$NON-NLS-1$
            return 3;
        }

        return 0;
    }

    protected void writeConfigObject(String elementName, MetaPropertyCollection properties, String... attributes) throws IOException {
        // Because writeProperties can call back into this method, nested config objects such as
        // items inside groups produce nested elements.
        startElement(elementName, attributes);
        writeProperties(properties);
        endElement();
    }

    protected void writeTagDefinition(TagDefinition tag) throws IOException {
        // Builds a conversion collection that holds one property for each TagProp whose name is
        // also a well-known property; tag properties without a directory entry are dropped.
        final MetaPropertyCollection conversionProps = new MetaPropertyCollection();

        for (TagProp p : TagProp.values()) {

            WellKnownMetaProperty<?> wkp = WellKnownPropertyDirectory.getProperty(p.name());

            if (wkp != null) {
                MetaProperty mp = wkp.getDefault();
                // The tag's raw attribute value is coerced to the type that the well-known
                // property expects before it is stored.
                mp.setValue(WellKnownPropertyDirectory.coerceToValue(wkp, tag.getAttribute(p).getValue()));

                conversionProps.set(mp);
            }
        }

        AlarmConfiguration alarms = tag.getAlarmStates();
        // Alarm definitions are added only when the tag has at least one, and writeProperties then
        // writes them through its alarm-definition branch.
        if (alarms != null && alarms.getDefinitions().size() > 0) {
            conversionProps.set(ConversionMetaProperties.ALARM_DEFINITIONS, alarms.getDefinitions().toArray(new AlarmDefinition[alarms.getDefinitions().size()]));
        }

        writeProperties(conversionProps);
    }

    /**
     * An enum with a public no-argument getIntValue method is written as that integer; if the
     * lookup or the call fails, its ordinal is used instead, so an enum without that method at
     * ordinal 2 is written as "2". An enum constant with its own class body has a getClass() for
     * which isEnum() is false, so it takes the text path instead.
     */
    public String encodeValue(Object val) {
        if (val != null) {
            Class<?> c = val.getClass();
            if (c.isEnum()) {
                try {
                    Method m = c.getMethod("getIntValue");
                    return TypeUtilities.toInteger(m.invoke(val)).toString();
                } catch (Exception e) {
                    return TypeUtilities.toString(Integer.valueOf(((Enum<?>) val).ordinal()));
                }
            }
        }
        // Non-enum values are converted to text and then XML-escaped, so "a<b" is written as
        // "a&lt;b".
        return StringEscapeUtils.escapeXml(TypeUtilities.toString(val));
    }

}
