/*
 * Keeps a static registry of well-known meta properties, built by reflection when the class loads
 * and looked up without regard to case. Each public field of the three holder classes becomes an
 * entry keyed by the lowercased field name. The entry records the property, the element type taken
 * from the field's generic argument, and whether that argument is an array. Name lookups, the data
 * class query and coerceToValue all read this map, and resolve exposes it through
 * PropertyResolver.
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
   private static final String LOGGER_NAME = "sqlbridge.WellKnownPropertyDictionary";
   /**
    * Filled only during static initialisation; a field name repeated in a later holder class
    * replaces the earlier entry.
    */
   private static Map<String, WellKnownPropertyDirectory.PropertyEntry> entries = new HashMap();

   // Register the public property fields of the known property holder classes.
   static {
      addEntries(CommonGroupProperties.class);
      addEntries(CommonItemProperties.class);
      addEntries(ConversionMetaProperties.class);
   }

   public static WellKnownMetaProperty<?> getProperty(String name) {
      WellKnownPropertyDirectory.PropertyEntry e = getPropertyEntry(name);
      return e == null ? null : e.getProperty();
   }

   public static WellKnownPropertyDirectory.PropertyEntry getPropertyEntry(String name) {
      return name == null ? null : (WellKnownPropertyDirectory.PropertyEntry)entries.get(name.toLowerCase());
   }

   public static Class<?> getPropertyDataClass(String name) {
      WellKnownPropertyDirectory.PropertyEntry pe = getPropertyEntry(name);
      return pe == null ? null : (Class)pe.getElementType();
   }

   public static <T> T coerceToValue(WellKnownMetaProperty<T> property, Object value) {
      // The lookup uses the property's own name, so it finds an entry only when that name matches
      // a registered field name ignoring case. For array entries the element class is turned into
      // its array class before coercion, e.g. String becomes String[].
      Class<?> c = getPropertyDataClass(property.getName());
      if (c != null && getPropertyEntry(property.getName()).isArray()) {
         c = Array.newInstance(c, 0).getClass();
      }
      if (c != null) {
         return (T)TypeUtilities.coerce(value, c);
      } else {
         throw new IllegalArgumentException("Property '" + property.getName() + "' is not a well-known property.");
      }
   }

   protected static void addEntries(Class clazz) {
      // getFields returns public fields, inherited ones included, and each value is read with
      // get(null) as a static.
      Field[] fields = clazz.getFields();

      for(int i = 0; fields != null && i < fields.length; ++i) {
         String name = null;
         WellKnownMetaProperty<?> prop = null;
         Type dataType = null;
         boolean isArray = false;

         try {
            if (fields[i] != null) {
               name = fields[i].getName();
               prop = (WellKnownMetaProperty)fields[i].get((Object)null);
               Type genType = fields[i].getGenericType();
               // A field whose type has no type argument leaves dataType null and is not
               // registered.
               if (genType instanceof ParameterizedType) {
                  ParameterizedType pType = (ParameterizedType)genType;
                  Type[] argTypes = pType.getActualTypeArguments();
                  if (argTypes != null && argTypes.length > 0) {
                     dataType = argTypes[0];
                     if (dataType != null) {
                        // A generic array argument such as T[] and a plain array class such as
                        // String[] are both unwrapped to their component type, with the array flag
                        // set.
                        if (dataType instanceof GenericArrayType) {
                           isArray = true;
                           dataType = ((GenericArrayType)dataType).getGenericComponentType();
                        } else if (dataType instanceof Class && ((Class)dataType).isArray()) {
                           isArray = true;
                           dataType = ((Class)dataType).getComponentType();
                        }
                     }
                  }
               }

               if (name != null && prop != null && dataType != null) {
                  entries.put(name.toLowerCase(), new WellKnownPropertyDirectory.PropertyEntry((WellKnownMetaProperty)prop, dataType, isArray));
               }
            }
         } catch (IllegalArgumentException e) {
            // An access or argument failure is logged and skips only that field; the loop goes on.
            LogManager.getLogger("sqlbridge.WellKnownPropertyDictionary").error(e);
         } catch (IllegalAccessException e) {
            LogManager.getLogger("sqlbridge.WellKnownPropertyDictionary").error(e);
         }
      }

   }

   /**
    * Holds one registered property; it has no setters, so its values are fixed at construction.
    */
   public static class PropertyEntry {
      private WellKnownMetaProperty<?> property;
      private Type dataType;
      private boolean array;

      public PropertyEntry(WellKnownMetaProperty<?> p, Type t, boolean isArry) {
         this.property = p;
         this.dataType = t;
         this.array = isArry;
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

   public Property<?> resolve(String id) {
      return (Property)getProperty(id);
   }
}
