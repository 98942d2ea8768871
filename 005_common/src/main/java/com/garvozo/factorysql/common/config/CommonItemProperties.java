/*
 * Declares the shared catalogue of typed item-level properties, each a WellKnownMetaProperty
 * constant pairing a key string with a default value. Config objects such as BasicConfigObject
 * read and write them through getPropertyValue and setPropertyValue, so the constants act as keys
 * into each object's MetaPropertyCollection and hold no per-item state themselves. The constants
 * fall into groups: the driving tag, the target, hour meters, on-demand block segments and stored
 * procedure output binding.
 */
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

public class CommonItemProperties {

	/**
	 * BasicConfigObject.getName and setName go through this entry rather than through a field of
	 * their own.
	 */
	public static final WellKnownMetaProperty<String>			NAME = new WellKnownMetaProperty<String>("NAME", "");
	
	public static final WellKnownMetaProperty<TagProp>		VALUE_PROPERTY = new WellKnownMetaProperty<TagProp>("VALUE_PROPERTY",	TagProp.Value);	// Implies value
	
	/**
	 * The path and the tag definition are separate entries, and the definition defaults to null,
	 * so code reading DRIVING_TAG_DEF must cope with a null definition.
	 */
	public static final WellKnownMetaProperty<String>		DRIVING_TAG_PATH = new WellKnownMetaProperty<String>("DRIVING_TAG_PATH", "");
	public static final WellKnownMetaProperty<TagDefinition>	DRIVING_TAG_DEF = new WellKnownMetaProperty<TagDefinition>("DRIVING_TAG_DEF", null);
	
	// Name of the item's target, e.g. a column name
	public static final WellKnownMetaProperty<String>		TARGET_NAME = new WellKnownMetaProperty<String>("TARGET_NAME",	"");	
	/**
	 * Defaults to DB_FIELD, and TARGET_DATA_TYPE below defaults to String.
	 */
	public static final WellKnownMetaProperty<ItemTargetTypes>	TARGET_TYPE = new WellKnownMetaProperty<ItemTargetTypes>("TARGET_TYPE",	ItemTargetTypes.DB_FIELD); // item target type
	
	public static final WellKnownMetaProperty<DataType> 		TARGET_DATA_TYPE = new WellKnownMetaProperty<DataType>("TARGET_DATA_TYPE", DataType.String);
	/**
	 * The item default here is INHERITED, while the group-level ITEM_COMPARISON_MODE in
	 * CommonGroupProperties defaults to ONEWAY_PRIMARY.
	 */
	public static final WellKnownMetaProperty<ItemComparisonMode>	COMPARISON_MODE = new WellKnownMetaProperty<ItemComparisonMode>("COMPARISON_MODE", ItemComparisonMode.INHERITED);
	public static final WellKnownMetaProperty<Integer>		ITEM_EXEC_FLAGS = new WellKnownMetaProperty<Integer>("ITEM_EXEC_FLAGS",0); // Can be zero, or some combination of ValueFlags
	
	// Hour meters
	public static final WellKnownMetaProperty<TimeUnits>		HOURMETER_UNITS = new WellKnownMetaProperty<TimeUnits>("HOURMETER_UNITS", TimeUnits.SEC);
	public static final WellKnownMetaProperty<String>			METER_RESET_TAG_PATH = new WellKnownMetaProperty<String>("METER_RESET_TAG_PATH", "");
	/**
	 * With the defaults, the reset comparison is GreaterThan against a METER_RESET_VALUE of 0.0,
	 * and METER_RESET_TAG_PATH is empty.
	 */
	public static final WellKnownMetaProperty<TriggerComparisonEnum>	METER_RESET_COMPARE = new WellKnownMetaProperty<TriggerComparisonEnum>("METER_RESET_COMPARE", TriggerComparisonEnum.GreaterThan);
	public static final WellKnownMetaProperty<Double>			METER_RESET_VALUE = new WellKnownMetaProperty<Double>("METER_RESET_VALUE", (double)0);
	
	public static final WellKnownMetaProperty<Boolean>		RUN_ALWAYS = new WellKnownMetaProperty<Boolean>("RUN_ALWAYS", false);
	
	
	// Block on-demand settings
	public static final WellKnownMetaProperty<String> OPCSERVER = new WellKnownMetaProperty<String>("OPCSERVER", "");
	public static final WellKnownMetaProperty<SegmentItemType> SEGMENT_ITEM_TYPE = new WellKnownMetaProperty<SegmentItemType>("SEGMENT_ITEM_TYPE", SegmentItemType.OPCITEM);
	public static final WellKnownMetaProperty<String> ADDRESS_TEMPLATE = new WellKnownMetaProperty<String>("ADDRESS_TEMPLATE", "");
	/**
	 * The start address and the length both default to 0.
	 */
	public static final WellKnownMetaProperty<Integer> RANGE_START_ADDRESS = new WellKnownMetaProperty<Integer>("RANGE_START_ADDRESS", 0);
	public static final WellKnownMetaProperty<Integer> RANGE_LENGTH = new WellKnownMetaProperty<Integer>("RANGE_LENGTH", 0);
	/**
	 * These array and segment entries default to null rather than to an empty value, so callers
	 * must test for null before iterating or dereferencing them.
	 */
	public static final WellKnownMetaProperty<String[]> PATH_ARRAY = new WellKnownMetaProperty<String[]>("PATH_ARRAY", null);
	public static final WellKnownMetaProperty<SegmentConfig> BLOCK_SEGMENT = new WellKnownMetaProperty<SegmentConfig>("BLOCK_SEGMENT", null);
	
	// Stored procs
	public static final WellKnownMetaProperty<SPBindTargetType> SP_OUT_BINDTYPE = new WellKnownMetaProperty<SPBindTargetType>("SP_OUT_BINDTYPE", SPBindTargetType.NONE);
	/**
	 * Defaults to an empty name, next to SP_OUT_BINDTYPE, which defaults to NONE.
	 */
	public static final WellKnownMetaProperty<String> OUT_PARAM = new WellKnownMetaProperty<String>("OUT_PARAM", "");
}
