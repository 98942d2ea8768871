/*
 * Builds a static, case-insensitive lookup from names to the public meta-property constants of
 * three property classes, recording each one's type argument and whether it is an array. The
 * static block fills the map once when the class loads. Lookups lowercase the name, and
 * coerceToValue converts raw values to the recorded element type, rebuilding the array class when
 * needed. An instance acts only as a PropertyResolver that delegates to the static lookup.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertyResolver;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;

public class WellKnownPropertyDirectory implements PropertyResolver {
    
    private final static String LOGGER_NAME = "sqlbridge.WellKnownPropertyDictionary";
    
    /**
     * Keyed by lowercase field name; a later field whose lowercased name matches an earlier one
     * replaces it, since HashMap.put overwrites.
     */
    private static Map<String, PropertyEntry> entries = new HashMap<String, PropertyEntry>(); 

    static {
        addEntries(CommonGroupProperties.class);
        addEntries(CommonItemProperties.class);
        addEntries(ConversionMetaProperties.class);        
    }
    
    public WellKnownPropertyDirectory() {
        
    }
    
    /**
     * Gets a property from the property dictionary.
     * @param name of a well known meta property
     * @return the property or null if there is no entry for the specifed name.
     */
    public static WellKnownMetaProperty<?> getProperty(String name) {
        PropertyEntry e = getPropertyEntry(name);
        return e == null ? null : e.getProperty();
    }
    
    public static PropertyEntry getPropertyEntry(String name) {
        // A null name returns null instead of failing on toLowerCase.
        if (name == null) return null;
        return entries.get(name.toLowerCase());
    }

    public static Class<?> getPropertyDataClass(String name) {
        PropertyEntry pe = getPropertyEntry(name);
        return pe == null ? null : (Class<?>) pe.getElementType();
    }
    
    public static <T> T coerceToValue(WellKnownMetaProperty<T> property, Object value) {
        // The lookup uses the property's own name, so it only finds entries whose registering
        // field name matches it ignoring case.
        Class<?> c = getPropertyDataClass(property.getName());
        if (c != null && getPropertyEntry(property.getName()).isArray()) {
            // Array properties store their component type; for example, PATH_ARRAY is stored as
            // String and turned back into String[] here before coercion.
            c = Array.newInstance(c, 0).getClass();
        }
        if (c != null) {
            return (T) TypeUtilities.coerce(value, c);
        }        
        throw new IllegalArgumentException("Property '" + property.getName() + "' is not a well-known property.");
    }
    
    protected static void addEntries(Class clazz) {
        String name;
        // getFields returns only public fields, including inherited ones, so non-public constants
        // are never registered.
        Field[] fields = clazz.getFields();        
        WellKnownMetaProperty<?> prop;
        Type dataType;
        boolean isArray;
        for (int i=0; (fields != null) && (i < fields.length); i++) {
            name = null;
            prop = null;
            dataType = null;
            isArray = false;
            try {
                if (fields[i] != null) {
                    name = fields[i].getName();
                    prop = (WellKnownMetaProperty<?>)fields[i].get(null);                    
                    Type genType = fields[i].getGenericType();
                    // Fields whose declared type has no type argument leave dataType null and are
                    // skipped by the check below.
                    if (genType instanceof ParameterizedType) {
                        ParameterizedType pType = (ParameterizedType)genType;
                        Type[] argTypes = pType.getActualTypeArguments();
                        if (argTypes != null && argTypes.length > 0) {
                            dataType = argTypes[0];
                            if (dataType != null) {
                                // Both generic array types and array classes record their
                                // component type with isArray set; for example, String[] becomes
                                // String plus true.
                                if (dataType instanceof GenericArrayType) {
                                    isArray = true; 
                                    dataType = ((GenericArrayType)dataType).getGenericComponentType();
                                } else if (dataType instanceof Class) {
                                    if (((Class)dataType).isArray()) {
                                        isArray = true;
                                        dataType = ((Class)dataType).getComponentType();
                                    }
                                }
                            }
                        }
                    }
                    if (name != null && prop != null && dataType != null) {
                        entries.put(name.toLowerCase(), new PropertyEntry(prop,dataType,isArray));
                    }
                }
            } catch (IllegalArgumentException e) {
                LogManager.getLogger(LOGGER_NAME).error(e);
            } catch (IllegalAccessException e) {
                LogManager.getLogger(LOGGER_NAME).error(e);
            }
        }
    }
    
    public static class PropertyEntry {
        private WellKnownMetaProperty<?> property;
        private Type dataType;
        private boolean array;
        
        public PropertyEntry(WellKnownMetaProperty<?> p, Type t, boolean isArry) {
            property = p;
            dataType = t;
            array = isArry;
        }
        
        public WellKnownMetaProperty<?> getProperty() {
            return this.property;
        }        
        
        public Type getElementType() {
            return this.dataType;
        }
        
        public boolean isArray() {
            return this.array;
        }
    }

    
    // Implementation of PropertyResolver

    public Property<?> resolve(String id) {
        // Same case-insensitive lookup as getProperty, so an unknown id gives null.
        return getProperty(id);
    }
 
}
