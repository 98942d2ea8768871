/*
 * Reads project configuration XML by mapping each tag name to an Element subclass in the base
 * reader's dictionary, then letting each nested element build a value and hand it to its parent
 * through addChild. Settings elements gather a database connection list and named config groups,
 * and a legacy project copies both into its config object. Alarm definitions collect typed
 * property children, either coerced to the property's type or wrapped as bound properties, into
 * definitions gathered by an alarm configuration element. Column binding elements build a
 * ColumnBinding from attributes and text, and non-static inner classes log through the enclosing
 * reader.
 */
package com.garvozo.factorysql.common.config.serialization;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.legacy.LegacyProjectConfig;
import com.garvozo.factorysql.common.config.serialization.elements.AbstractProjectElement;
import com.garvozo.factorysql.common.config.serialization.elements.AlertStateElement;
import com.garvozo.factorysql.common.config.serialization.elements.BasicConfigElement;
import com.garvozo.factorysql.common.config.serialization.elements.ConfigElement;
import com.garvozo.factorysql.common.config.serialization.elements.GroupElement;
import com.garvozo.factorysql.common.config.serialization.elements.ItemElement;
import com.garvozo.factorysql.common.config.serialization.elements.ProjectElement;
import com.garvozo.factorysql.common.config.serialization.elements.PropertyElement;
import com.garvozo.factorysql.common.config.serialization.elements.SegmentElement;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.ignition.common.QualifiedPath;
import com.garvozo.ignition.common.StringPath;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.alarming.config.BasicAlarmConfiguration;
import com.garvozo.ignition.common.alarming.config.BasicAlarmDefinition;
import com.garvozo.ignition.common.alarming.config.BoundAlarmProperty;
import com.garvozo.ignition.common.alarming.config.WellKnownAlarmPropertyDirectory;
import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.sqltags.importexport.DatasetElement;
import com.garvozo.ignition.common.sqltags.model.types.DataTypeClass;
import com.garvozo.ignition.common.xmlserialization.simple.Element;
import com.garvozo.ignition.common.xmlserialization.simple.ImportFormatException;
import com.garvozo.ignition.common.xmlserialization.simple.SimpleXMLReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * Class that converts from XML files into Project objects, including settings, segments, and groups/items
 */
public class XmlConfigDeserializer extends SimpleXMLReader<ProjectConfig> {
    @Override
    protected void initializeMappings() {
        // The base mappings are set up first, and the project-specific tags below are then added
        // to the same dictionary.
        super.initializeMappings();

        elemTypeDictionary.put("legacyproject", LegacyProjectElement.class);
        elemTypeDictionary.put("project", ProjectElement.class);
        // A "groups" tag builds the same element type as "project", so both tags produce a project
        // element.
        elemTypeDictionary.put("groups", ProjectElement.class);
        elemTypeDictionary.put("settings", SettingsElement.class);
        elemTypeDictionary.put("property", PropertyElement.class);
        elemTypeDictionary.put("segment", SegmentElement.class);
        elemTypeDictionary.put("string", StringValueElement.class);
        // Both "string" and "value" tags keep their text unchanged as a String.
        elemTypeDictionary.put("value", StringValueElement.class);
        elemTypeDictionary.put("itemconfig", ItemElement.class);
        elemTypeDictionary.put("groupconfig", GroupElement.class);
        elemTypeDictionary.put("alertstate", AlertStateElement.class);
        elemTypeDictionary.put("alarmdefinitions", AlarmConfigElement.class);
        elemTypeDictionary.put("alarmdefinition", AlarmDefElement.class);
        elemTypeDictionary.put("alarmproperty", AlarmPropertyElement.class);

        // An "sqltags" tag is read as a generic config element.
        elemTypeDictionary.put("sqltags", BasicConfigElement.class);
        elemTypeDictionary.put("columnbinding", ColumnBindingElement.class);
    }

    public static class LegacyProjectElement extends AbstractProjectElement<LegacyProjectConfig> {
        @Override
        public LegacyProjectConfig createConfigObject() {
            return new LegacyProjectConfig();
        }

        @Override
        public void addChild(Element child) throws Exception {
            // A settings child is consumed here, and its connection list and groups are copied
            // into the config object; every other child type goes to the base project handling.
            if (child instanceof SettingsElement) {
                SettingsElement se = (SettingsElement) child;
                getConfigObject().setDataConnections(se.getDBConnections());
                getConfigObject().setSettingsGroups(se.getSettingsGroups());
            } else {
                super.addChild(child);
            }
        }
    }

    /**
     * Holds only the element's raw text; getValue stays null when no text was set.
     */
    public static class StringValueElement extends Element {
        String value = null;

        public void addChild(Element child) throws Exception {
            throw new ImportFormatException("String value elements cannot have children.");
        }

        public void setRawValue(String rawValue) throws Exception {
            value = rawValue;
        }

        public Object getValue() {
            return value;
        }
    }

    public static class SettingsElement extends Element {

        /**
         * Starts as an empty list and is replaced only by a non-empty connection list property, as
         * a fixed-size list backed by the parsed array.
         */
        List<String> dbConns = new ArrayList<String>();
        Map<String, ConfigObject> settingsGroups = new HashMap<String, ConfigObject>();

        public SettingsElement() {
        }

        public List<String> getDBConnections() {
            return dbConns;
        }

        public Map<String, ConfigObject> getSettingsGroups() {
            return settingsGroups;
        }

        public void addChild(Element value) throws Exception {
            if (value instanceof PropertyElement) {
                PropertyElement pElem = (PropertyElement) value;
                // The name comparison ignores case, and properties with any other name are dropped
                // without a warning.
                if (TypeUtilities.equalsIgnoreCase(pElem.getName(), ConversionMetaProperties.DB_CONNECTION_LIST.getName())) {
                    String[] list = (String[]) pElem.getValue();
                    // A null or zero-length array leaves the earlier list in place, so an empty
                    // connection property never clears connections.
                    if ((list != null) && (list.length > 0)) {
                        dbConns = Arrays.asList(list);
                    }
                }
            } else if (value instanceof ConfigElement && value.getName() != null) {
                // Groups are keyed by lower-cased name, so "Alerting" and "alerting" share one
                // slot and the later one wins; config elements without a name are skipped.
                settingsGroups.put(value.getName().toLowerCase(), ((ConfigElement) value).getConfigObject());
            }
        }

        public Object getValue() {
            return dbConns;
        }
    }

    /* 
     * Alarming configuration objects
     */

    public
    class AlarmConfigElement extends Element {
        /**
         * Accumulates the definition value of each child; a child whose value is null adds
         * nothing.
         */
        BasicAlarmConfiguration config = new BasicAlarmConfiguration();

        @Override
        public void addChild(Element child) throws Exception {
            AlarmDefinition alm = (AlarmDefinition) child.getValue();
            if (alm != null) config.add(alm);
        }

        public Object getValue() {
            return config;
        }
    }

    protected
    class AlarmDefElement extends PropertyBasedElement {
        /**
         * Receives its name in setAttributes and one property value per child in addChild.
         */
        BasicAlarmDefinition def = new BasicAlarmDefinition();

        public AlarmDefElement() {
        }

        /**
         * Well-known alarm properties are looked up first, and any other name gets a generic
         * Object-typed property, so this lookup never returns null and the unknown-property
         * warning in addChild is never reached for definitions.
         */
        protected Property<?> getPropertyFor(String name) {
            Object found = WellKnownAlarmPropertyDirectory.get(name);
            if (found == null) found = new BasicProperty<Object>(name, Object.class);
            return (Property) found;
        }

        @Override
        protected Object coerceValueFor(Property<?> prop, AlarmPropertyElement elem) throws Exception {
            // When the child carries a bindtype attribute, the value is kept as a binding built
            // from its string form and bind type instead of being coerced to the property's type.
            return (elem.getBindType() != null ? new BoundAlarmProperty(TypeUtilities.toString(elem.getValue()), elem.getBindType()) :
                    super.coerceValueFor(prop, elem));
        }

        protected void setProperty(Property<?> prop, Object value) {
            // The unchecked cast lets a value of any type, including a bound property, be stored
            // under the property.
            def.set(new PropertyValue<Object>((Property<Object>) prop, value));
        }

        public Object getValue() {
            return def;
        }

        @Override
        public void setAttributes(Attributes attr) throws Exception {
            super.setAttributes(attr);
            // Runs after the base call, so the definition takes whatever name that call leaves on
            // the element.
            def.setName(getName());
        }
    }

    /**
     * Subclasses supply the name-to-property lookup and the storage step, and addChild ties them
     * together for each property child.
     */
    protected abstract
    class PropertyBasedElement extends Element {

        protected abstract Property<?> getPropertyFor(String name);

        protected abstract void setProperty(Property<?> prop, Object value);

        protected Object coerceValueFor(Property<?> prop, AlarmPropertyElement elem) throws Exception {
            Object value = elem.getValue();
            // No coercion is attempted on null, so the property is set to null.
            if (value == null) return null;

            // Path types are parsed from the value's string form; every other type goes through
            // the general coercion.
            if (prop.getType() == StringPath.class) {
                return StringPath.parse(TypeUtilities.toString(value));
            } else if (prop.getType() == QualifiedPath.class) {
                return QualifiedPath.parse(TypeUtilities.toString(value));
            }

            return TypeUtilities.coerce(value, prop.getType());
        }

        public void addChild(Element child) throws Exception {
            if (child instanceof AlarmPropertyElement) {
                AlarmPropertyElement pe = (AlarmPropertyElement) child;
                Property<?> p = getPropertyFor(pe.getName());
                // An unresolved property name is logged and skipped so the rest of the import
                // continues.
                if (p == null) {
                    XmlConfigDeserializer.this.getLogger().warn("Unknown or invalid property '" + pe.getName() + "'");
                    return;
                }

                setProperty(p, coerceValueFor(p, pe));
            } else {
                // Any child that is not a property element aborts the import.
                throw new ImportFormatException("Invalid child element type found.");
            }
        }
    }

    protected
    class AlarmPropertyElement extends Element {

        /**
         * Holds raw text or a dataset value; the bind type stays null unless given, and the data
         * type defaults to String.
         */
        Object value = null;
        BoundAlarmProperty.BindType bType = null;
        DataTypeClass dtype = DataTypeClass.String;

        public AlarmPropertyElement() {
        }

        public BoundAlarmProperty.BindType getBindType() {
            return bType;
        }

        public DataTypeClass getDataTypeClass() {
            return dtype;
        }

        @Override
        public void setAttributes(Attributes attr) throws Exception {
            super.setAttributes(attr);
            // A missing or empty name rejects the element, because the name selects the property
            // it sets.
            if (getName() == null || "".equals(getName()))
                throw new ImportFormatException("Unnamed property element found.");

            String bindType = attr.getValue("bindtype");
            // The attribute text must exactly match a bind type constant name, or valueOf throws
            // IllegalArgumentException.
            if (!StringUtils.isBlank(bindType))
                bType = BoundAlarmProperty.BindType.valueOf(bindType);

            String dtc = attr.getValue("datatype");
            // "datatype" takes precedence, and "type" is read only when "datatype" is blank.
            if (StringUtils.isBlank(dtc)) dtc = attr.getValue("type");
            if (!StringUtils.isBlank(dtc))
                dtype = DataTypeClass.valueOf(dtc);
        }

        public Object getValue() {
            // With no value, the default for the declared type is returned, so an empty property
            // still yields a typed value; raw text stays a String until coerceValueFor converts
            // it.
            return (value == null ? TypeUtilities.getInitValueForClass(dtype.getJavaType()) : value);
        }

        public void setRawValue(String value) throws Exception {
            this.value = value;
        }

        /**
         * Only dataset children contribute, and a dataset replaces any raw text; other children
         * are ignored.
         */
        @Override
        public void addChild(Element child) throws Exception {
            // DatasetElement is not an Element subtype, so widen to Object before the type check
            if ((Object) child instanceof DatasetElement)
                value = child.getValue();
        }
    }

    public static
    class ColumnBindingElement extends Element {
        /**
         * Built from the element's attributes plus its text content.
         */
        ColumnBinding cb = new ColumnBinding();

        public ColumnBindingElement() {
        }

        @Override
        public void addChild(Element child) throws Exception {
            throw new ImportFormatException("Column binding elements cannot have children.");
        }

        @Override
        public void setAttributes(Attributes attr) throws Exception {
            // The base setAttributes is not called here, so only these two attributes are read;
            // the column name is stored even when absent.
            String colName = attr.getValue("columnName");
            String type = attr.getValue("bindingType");
            // The binding type is set only when the attribute is non-blank and must exactly match
            // a target type constant name.
            if (!StringUtils.isBlank(type))
                cb.setBindingType(ItemTargetTypes.valueOf(type));

            cb.setColumnName(colName);
        }

        public void setRawValue(String rawValue) throws Exception {
            // The element's text becomes the binding target.
            cb.setBindingTarget(rawValue);
        }

        public Object getValue() {
            return cb;
        }
    }
}
