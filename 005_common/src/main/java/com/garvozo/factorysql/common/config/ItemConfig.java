/*
 * Wraps one configured item whose behaviour depends on its type key: block items, OPC and action
 * group tags, or SQL tag reference group tags. The name is read and written through a different
 * backing property for each type. getPropertyValue is overridden so that any driving tag
 * definition it returns carries the data type computed by getItemDataType from the execution flags
 * and the target data type. toString shows the derived name.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagPath;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.sqltags.parser.TagPathParser;
import com.garvozo.ignition.common.xmlserialization.Transient;

import org.apache.commons.lang3.StringUtils;

public class ItemConfig extends BasicConfigObject {
   public static final String BLOCK_TYPE_ID = "block_item";
   public static final int BLOCK_TYPE_ID_INT = 2;
   public static final String OPC_GROUPTAG_ID = "grouptag_opc";
   public static final int OPC_GROUPTAG_ID_INT = 0;
   public static final String ACTION_GROUPTAG_ID = "grouptag_action";
   public static final int ACTION_GROUPTAG_ID_INT = 1;
   public static final String SQLTAG_GROUPTAG_ID = "grouptag_sqltref";
   public static final int SQLTAG_GROUPTAG_ID_INT = 3;

   @Deprecated
   public ItemConfig() {
   }

   public ItemConfig(ItemConfig copy) {
      super(copy);
   }

   public ItemConfig(String typeKey) {
      super(typeKey);
   }

   public ItemConfig(String typeKey, String name) {
      super(typeKey, name);
   }

   @Transient
   public String getName() {
      // Keys are compared with literals equal to BLOCK_TYPE_ID and SQLTAG_GROUPTAG_ID; every other
      // key, including OPC and action group tags, uses the driving tag definition.
      String t = this.getTypeKey();
      if (t.equals("block_item")) {
         return super.getName();
      } else if (t.equals("grouptag_sqltref")) {
         String name;
         // For SQL tag references an explicit NAME wins; otherwise the name is built from the
         // driving tag path.
         if (this.isPropertySet(CommonItemProperties.NAME)) {
            name = (String)this.getPropertyValue(CommonItemProperties.NAME);
            return name;
         } else {
            name = (String)this.getPropertyValue(CommonItemProperties.DRIVING_TAG_PATH);
            if (StringUtils.isBlank(name)) {
               return "_unknown_";
            } else {
               // Parse failures are swallowed, so an unparseable path is returned as written,
               // apart from the bracket strip below.
               try {
                  TagPath p = TagPathParser.parse(name);
                  name = p.toStringPartial();
                  TagProp valueProperty = (TagProp)CommonItemProperties.VALUE_PROPERTY.getValueFrom(this.getProperties());
                  // A parsed path property other than Value overrides a configured VALUE_PROPERTY
                  // of Value; for example, a path whose property is X gives the suffix _X.
                  if (valueProperty == TagProp.Value && p.getProperty() != TagProp.Value) {
                     valueProperty = p.getProperty();
                  }

                  if (valueProperty != TagProp.Value) {
                     name = name + "_" + valueProperty.name();
                  }
               } catch (Exception e) {
               }

               // Removes a leading empty bracket pair left by the partial path string.
               if (name.startsWith("[]")) {
                  name = name.substring(2);
               }

               return name;
            }
         }
      } else {
         // Because this goes through the overridden getPropertyValue, reading the name also
         // overwrites the definition's data type.
         TagDefinition d = (TagDefinition)this.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
         return d == null ? "_unknown_" : d.getName();
      }
   }

   @Transient
   public void setName(String value) {
      String t = this.getTypeKey();
      if (t.equals("block_item")) {
         super.setName(value);
      } else if (t.equals("grouptag_sqltref")) {
         // The value becomes the driving tag path, not NAME, so a NAME that is already set still
         // takes precedence in getName.
         this.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, value);
      } else {
         TagDefinition d = (TagDefinition)this.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
         if (d != null) {
            d.setName(value);
         }
      }

   }

   public boolean isTriggerable() {
      // Only action group tags that are not set to run always can be untriggerable; they need a
      // driving tag definition whose expression type is None.
      if ("grouptag_action".equals(this.getTypeKey()) && !(Boolean)this.getPropertyValue(CommonItemProperties.RUN_ALWAYS)) {
         TagDefinition d = (TagDefinition)this.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
         return d != null && ((Integer)d.getAttribute(TagProp.ExpressionType).getValue()).intValue() == ExpressionType.None.getIntValue();
      } else {
         return true;
      }
   }

   public DataType getItemDataType() {
      ItemExecutionFlags execFlags = new ItemExecutionFlags((Integer)CommonItemProperties.ITEM_EXEC_FLAGS.getValueFrom(this.getProperties()));
      DataType dType = (DataType)CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(this.getProperties());
      // Flag 2 is tested first, so with both flags set a non-numeric target becomes Int4; a
      // numeric target is kept whatever the flags, e.g. flags 1 with Int4 stays Int4.
      if (execFlags.hasFlag(2) && !dType.isNumeric()) {
         dType = DataType.Int4;
      } else if (execFlags.hasFlag(1) && !dType.isNumeric()) {
         dType = DataType.Float8;
      }

      return (DataType)dType;
   }

   public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
      if (CommonItemProperties.DRIVING_TAG_DEF.equals(property)) {
         TagDefinition ret = (TagDefinition)super.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
         DataType realType = this.getItemDataType();
         if (ret != null) {
            // Each call overwrites the returned definition's data type with the derived one; every
            // other property passes straight to the superclass.
            ret.setDataType(realType);
         }

         return (T)ret;
      } else {
         return super.getPropertyValue(property);
      }
   }

   public String toString() {
      return this.getName();
   }
}
