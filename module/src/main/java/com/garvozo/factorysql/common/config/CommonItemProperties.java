package com.garvozo.factorysql.common.config;

import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.SPBindTargetType;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.util.TimeUnits;

/**
 * Every public field here is read reflectively by WellKnownPropertyDirectory and keyed by its
 * lower-cased field name. Each field must therefore be a static WellKnownMetaProperty with a
 * concrete type argument, since that argument is the class incoming values are coerced to. For
 * PATH_ARRAY the directory records String with an array flag.
 */
public class CommonItemProperties {

    /**
     * ItemConfig.getName uses this only for SQL tag reference items, and only when it is
     * explicitly set; otherwise the name is derived from DRIVING_TAG_PATH.
     */
    public static final WellKnownMetaProperty<String> NAME = new WellKnownMetaProperty<String>("NAME", "");
    
    /**
     * Specific tag property reference; generally a pointer to the
     * tag.getValue().getValue() or tag.getValue() properties.  Used to
     * define the output of the item.
     */
    public static final WellKnownMetaProperty<TagProp> VALUE_PROPERTY =
            new WellKnownMetaProperty<TagProp>("VALUE_PROPERTY", TagProp.Value);

    public static final WellKnownMetaProperty<String> DRIVING_TAG_PATH =
            new WellKnownMetaProperty<String>("DRIVING_TAG_PATH", "Select tag...");

    /**
     * Reading this through ItemConfig.getPropertyValue also sets the item's computed data type on
     * the definition. A null here makes ItemConfig report "_unknown_" as the name and makes action
     * items not triggerable.
     */
    public static final WellKnownMetaProperty<TagDefinition> DRIVING_TAG_DEF =
            new WellKnownMetaProperty<TagDefinition>("DRIVING_TAG_DEF", null);

    /**
     * SQL target property (column name)
     */
    public static final WellKnownMetaProperty<String> TARGET_NAME =
            new WellKnownMetaProperty<String>("TARGET_NAME", "");

    /**
     * Target object type (SQL column, stored proc, etc)
     *
     * @see ItemTargetTypes
     */
    public static final WellKnownMetaProperty<ItemTargetTypes> TARGET_TYPE =
            new WellKnownMetaProperty<ItemTargetTypes>("TARGET_TYPE", ItemTargetTypes.DB_FIELD);

    /**
     * JDBC target type of the column (sql target data type)
     *
     * @see DataType
     */
    public static final WellKnownMetaProperty<DataType> TARGET_DATA_TYPE =
            new WellKnownMetaProperty<DataType>("TARGET_DATA_TYPE", DataType.String);

    
    /**
     * Item value comparison mode
     *
     * @see ItemComparisonMode
     */
    public static final WellKnownMetaProperty<ItemComparisonMode> COMPARISON_MODE = new WellKnownMetaProperty<ItemComparisonMode>(
        "COMPARISON_MODE",
        ItemComparisonMode.INHERITED
    );
    
    /**
     * Execution flag bitmask
     *
     * @see ItemExecutionFlags
     */
    public static final WellKnownMetaProperty<Integer> ITEM_EXEC_FLAGS = new WellKnownMetaProperty<Integer>(
        "ITEM_EXEC_FLAGS",
        0
    );

    /**
     * Hourmeter accumulator elapsed time units
     *
     * @see TimeUnits
     */
    public static final WellKnownMetaProperty<TimeUnits> HOURMETER_UNITS = 
    		new WellKnownMetaProperty<TimeUnits>("HOURMETER_UNITS", TimeUnits.SEC);

    public static final WellKnownMetaProperty<String> METER_RESET_TAG_PATH = 
    		new WellKnownMetaProperty<String>("METER_RESET_TAG_PATH", "");

    public static final WellKnownMetaProperty<TriggerComparisonEnum> METER_RESET_COMPARE = 
    		new WellKnownMetaProperty<TriggerComparisonEnum>("METER_RESET_COMPARE", TriggerComparisonEnum.GreaterThan);

    public static final WellKnownMetaProperty<Double> METER_RESET_VALUE = 
    		new WellKnownMetaProperty<Double>("METER_RESET_VALUE", 0.0);


    /**
     * If true, bypass the placeholder generation and execute the
     * statement candidate always and on every scan. (BYPASS)
     */
    public static final WellKnownMetaProperty<Boolean> RUN_ALWAYS =
            new WellKnownMetaProperty<Boolean>("RUN_ALWAYS", false);

    /**
     * Specific OPC Server instance to get data from
     */
    public static final WellKnownMetaProperty<String> OPCSERVER =
            new WellKnownMetaProperty<String>("OPCSERVER", "");

    public static final WellKnownMetaProperty<SegmentItemType> SEGMENT_ITEM_TYPE =
            new WellKnownMetaProperty<SegmentItemType>("SEGMENT_ITEM_TYPE", SegmentItemType.OPCITEM);

    public static final WellKnownMetaProperty<String> ADDRESS_TEMPLATE =
            new WellKnownMetaProperty<String>("ADDRESS_TEMPLATE", "");

    /**
     * Integer-typed, so directory coercion turns incoming values into Integer. Both range values
     * default to 0.
     */
    public static final WellKnownMetaProperty<Integer> RANGE_START_ADDRESS =
            new WellKnownMetaProperty<Integer>("RANGE_START_ADDRESS", 0);

    public static final WellKnownMetaProperty<Integer> RANGE_LENGTH =
            new WellKnownMetaProperty<Integer>("RANGE_LENGTH", 0);

    /**
     * Used to override the tag's full path.
     */
    public static final WellKnownMetaProperty<String[]> PATH_ARRAY =
            new WellKnownMetaProperty<String[]>("PATH_ARRAY", null);

    /**
    * Owner segment or segment array
    */
    public static final WellKnownMetaProperty<SegmentConfig> BLOCK_SEGMENT =
            new WellKnownMetaProperty<SegmentConfig>("BLOCK_SEGMENT", null);

    /**
     * Bind type -- input or output to a stored procedure
     */
    public static final WellKnownMetaProperty<SPBindTargetType> SP_OUT_BINDTYPE =
            new WellKnownMetaProperty<SPBindTargetType>("SP_OUT_BINDTYPE", SPBindTargetType.NONE);
    
    public static final WellKnownMetaProperty<String> OUT_PARAM =
            new WellKnownMetaProperty<String>("OUT_PARAM", "");
}
