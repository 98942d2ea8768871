/*
 * Stores an item's settings as well-known meta properties and uses its type key to decide its
 * display name, where a rename goes, whether it can be triggered and its effective data type.
 * Block items and SQL tag references keep their name in the base object, and SQL tag references
 * can fall back to a name built from the driving tag path. Other items take their name from the
 * driving tag definition. Whenever a stored driving tag definition is read through
 * getPropertyValue, it first has the data type from getItemDataType set on it, so getName, setName
 * and isTriggerable all see that derived type.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.xmlserialization.Transient;

import org.apache.commons.lang3.StringUtils;

public class ItemConfig extends BasicConfigObject {
    /**
     * Type keys compared against getTypeKey(); each string id has an int counterpart declared
     * beside it.
     */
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
        super();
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

    @Override
    @Transient
    public String getName() {
        String key = getTypeKey();
        if (BLOCK_TYPE_ID.equals(key)) {
            return super.getName();
        }

        // For SQL tag references an explicitly set NAME wins; otherwise the name is built from the
        // driving tag path, and a blank path yields "_unknown_".
        if (SQLTAG_GROUPTAG_ID.equals(key)) {
            if (this.isPropertySet(CommonItemProperties.NAME)) {
                return this.getPropertyValue(CommonItemProperties.NAME);
            }

            String name = getPropertyValue(CommonItemProperties.DRIVING_TAG_PATH);
            if (StringUtils.isBlank(name)) {
                return "_unknown_";
            } else { // there was something there
                TagPath p;

                // try to figure out the value property they came back for (or defaulted on)
                try {
                    // If parsing or building the name throws, the exception is swallowed and the
                    // name keeps whatever text it held, at worst the raw path.
                    p = TagPathParser.parse(name);

                    name = p.toStringPartial();

                    Property valueProperty = CommonItemProperties.VALUE_PROPERTY.getValueFrom(getProperties());

                    // A VALUE_PROPERTY still at Value gives way to a different property named in
                    // the path itself; for example, a path naming some property X with the default
                    // setting gets "_" plus X's name appended.
                    if (TagProp.Value.equals(valueProperty) &&
                        !TagProp.Value.equals(p.getProperty()))
                    {
                        valueProperty = p.getProperty();
                    }

                    if (valueProperty != TagProp.Value) {
                        name += "_" + valueProperty.getName();
                    }
                } catch (Exception e) {

                }

                // Strip an empty provider prefix left on older items.
                if (name.startsWith("[]")) {
                    name = name.substring(2);
                }

                return name;
            }
        }

        // Other item types are named after the driving tag definition, which is read through the
        // override below, so its data type is set as a side effect.
        TagDefinition d = getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);

        if (d == null) {
            return "_unknown_";
        }

        return d.getName();
    }

    // Block items and SQL tag references keep their own name; other items
    // rename their driving tag definition.
    @Override
    @Transient
    public void setName(String value) {
        String key = getTypeKey();
        if (BLOCK_TYPE_ID.equals(key) || SQLTAG_GROUPTAG_ID.equals(key)) {
            super.setName(value);
        } else {
            TagDefinition d = getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
            if (d != null) {
                d.setName(value);
            }
        }
    }

    public boolean isTriggerable() {
        // Action items that don't run always are only triggerable when their tag has no expression
        if (ACTION_GROUPTAG_ID.equals(this.getTypeKey())) {
            if (!this.getPropertyValue(CommonItemProperties.RUN_ALWAYS)) {

                // A missing definition makes the item not triggerable; the expression type
                // attribute is cast to Integer, so it must hold one.
                TagDefinition d = this.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);

                return d != null &&
                        (((Integer) d.getAttribute(TagProp.ExpressionType).getValue()).intValue() == ExpressionType.None.getIntValue());
            }
        }

        return true;
    }

    public DataType getItemDataType() {
        // Accumulating items need a numeric data type, even when the target wasn't set
        ItemExecutionFlags execFlags = new ItemExecutionFlags(CommonItemProperties.ITEM_EXEC_FLAGS.getValueFrom(getProperties()));
        DataType dType = CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(getProperties());
        // Event meter is tested first, so with both flags set a non-numeric target becomes Int4;
        // with only the hourmeter flag, a String target gives Float8. A numeric target type is
        // returned unchanged.
        if (execFlags.hasFlag(ItemExecutionFlags.FLAG_EVENTMETER) &&
            !dType.isNumeric())
        {
            dType = DataType.Int4;

        } else if (execFlags.hasFlag(ItemExecutionFlags.FLAG_HOURMETER) &&
            !dType.isNumeric())
        {
            dType = DataType.Float8;
        }
        return dType;
    }

    @Override
    public <T> T getPropertyValue(WellKnownMetaProperty<T> property) {
        // Only the driving tag definition is intercepted: the returned definition gets the derived
        // item data type set on it, so callers see the effective type rather than the raw target
        // setting.
        if (CommonItemProperties.DRIVING_TAG_DEF.equals(property)) {
            TagDefinition ret =  super.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);

            DataType realType = getItemDataType();

            if (ret != null) {
                ret.setDataType(realType);
            }

            return (T) ret;
        }

        return super.getPropertyValue(property);
    }

    @Override
    public String toString() {
        return getName();
    }

}
