/*
 * Declares the catalogue of typed group-level properties, each a WellKnownMetaProperty constant
 * naming a key and a default value, which group config objects read and write through
 * getPropertyValue and setPropertyValue. The constants are grouped by concern: identity and
 * enablement, the configured items, execution rate and schedule, table and record handling,
 * triggers, handshakes, and table initialization column names. The constants hold no per-group
 * state; the values live in each object's property collection.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.factorysql.common.types.AsyncTriggerMode;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.ExecutionScheduleMode;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.util.TimeUnits;

public class CommonGroupProperties {
	
	
	// Unique key
	public static final WellKnownMetaProperty<String>	GUID = new WellKnownMetaProperty<String>("GUID", "");
	
	public static final WellKnownMetaProperty<Boolean>	EXECUTION_ENABLED = new WellKnownMetaProperty<Boolean>("EXECUTION_ENABLED",false);
	
	/**
	 * The group's items are stored as an ItemConfig array inside the group's own properties. The
	 * default is null rather than an empty array, so code reading it must test for null before
	 * iterating.
	 */
	public static final WellKnownMetaProperty<ItemConfig[]> 	CONFIGURED_ITEMS = new WellKnownMetaProperty<ItemConfig[]>("CONFIGURED_ITEMS",null);
	
	/**
	 * UPDATE_RATE and UPDATE_UNITS are read as a pair: the defaults of 1 and SEC give a rate of
	 * one second, and 2.5 with the same units would give two and a half seconds.
	 */
	public static final WellKnownMetaProperty<Double>	UPDATE_RATE = new WellKnownMetaProperty<Double>("UPDATE_RATE", (double)1);
	public static final WellKnownMetaProperty<TimeUnits>		UPDATE_UNITS = new WellKnownMetaProperty<TimeUnits>("UPDATE_UNITS", TimeUnits.SEC);
	public static final WellKnownMetaProperty<String>	EXECUTION_SCHEDULE = new WellKnownMetaProperty<String>("EXECUTION_SCHEDULE", "");
	/**
	 * The default mode is RATE, alongside an empty EXECUTION_SCHEDULE string.
	 */
	public static final WellKnownMetaProperty<ExecutionScheduleMode>	EXECUTION_SCHEDULE_MODE = new WellKnownMetaProperty<ExecutionScheduleMode>("EXECUTION_SCHEDULE_MODE", ExecutionScheduleMode.RATE);
	public static final WellKnownMetaProperty<Integer>		OPC_SUBRATE_MS = new WellKnownMetaProperty<Integer>("OPC_SUBRATE_MS", 0);
	/**
	 * OPC_SUBRATE_MS and this switch are separate entries, and both are off by default (0 and
	 * false).
	 */
	public static final WellKnownMetaProperty<Boolean>		USE_OPC_SUBRATE_MS = new WellKnownMetaProperty<Boolean>("USE_OPC_SUBRATE_MS", false);
	public static final WellKnownMetaProperty<Integer> 		GROUP_EXECUTION_FLAGS = new WellKnownMetaProperty<Integer>("GROUP_EXECUTION_FLAGS", 0);

	/**
	 * The group default is ONEWAY_PRIMARY, while the item-level COMPARISON_MODE in
	 * CommonItemProperties defaults to INHERITED.
	 */
	public static final WellKnownMetaProperty<ItemComparisonMode>	ITEM_COMPARISON_MODE = new WellKnownMetaProperty<ItemComparisonMode>("ITEM_COMPARISON_MODE", ItemComparisonMode.ONEWAY_PRIMARY);
	
	public static final WellKnownMetaProperty<Boolean>		AUTO_CREATE_TABLE = new WellKnownMetaProperty<Boolean>("AUTO_CREATE_TABLE", true);
	public static final WellKnownMetaProperty<ValueSubscriptionMode> VALUE_SUBSCRIPTION_MODE = new WellKnownMetaProperty<ValueSubscriptionMode>("VALUE_SUBSCRIPTION_MODE", ValueSubscriptionMode.Subscribed);
	public static final WellKnownMetaProperty<Boolean>		CUSTOM_INDEX_COLUMN = new WellKnownMetaProperty<Boolean>("CUSTOM_INDEX_COLUMN", false);
	/**
	 * Timestamp storage defaults on and quality storage defaults off; the matching column names,
	 * t_stamp and quality_code by default, are TIMESTAMP_COLUMN and QUALITY_COLUMN below.
	 */
	public static final WellKnownMetaProperty<Boolean>		STORE_TIMESTAMP = new WellKnownMetaProperty<Boolean>("STORE_TIMESTAMP", true);
	public static final WellKnownMetaProperty<Boolean>		STORE_QUALITY = new WellKnownMetaProperty<Boolean>("STORE_QUALITY", false);
	
	// Deleting old records
	public static final WellKnownMetaProperty<Boolean>		DELETE_OLD_RECORDS = new WellKnownMetaProperty<Boolean>("DELETE_OLD_RECORDS", false);
	/**
	 * Retention is another value-and-units pair: the defaults of 1 and DAY mean one day. It sits
	 * alongside DELETE_OLD_RECORDS, which defaults to false.
	 */
	public static final WellKnownMetaProperty<Double>		DELETE_RECORDS_TIME = new WellKnownMetaProperty<Double>( "DELETE_RECORDS_TIME", (double)1);
	public static final WellKnownMetaProperty<TimeUnits>	DELETE_RECORDS_UNITS = new WellKnownMetaProperty<TimeUnits>("DELETE_RECORDS_UNITS", TimeUnits.DAY);
	
	// Table Def
	public static final WellKnownMetaProperty<String>	DATA_SOURCE = new WellKnownMetaProperty<String>("DATA_SOURCE", "");
	public static final WellKnownMetaProperty<String>	TABLE_NAME = new WellKnownMetaProperty<String>("TABLE_NAME", "");
	/**
	 * The record defaults are INSERT_ALL, with FIRST as the selection mode. KEY_VALUE_BINDINGS
	 * defaults to null rather than to an empty array.
	 */
	public static final WellKnownMetaProperty<RecordMode>	REC_MODE = new WellKnownMetaProperty<RecordMode>("REC_MODE", RecordMode.INSERT_ALL);
	public static final WellKnownMetaProperty<RecordSelectionMode>	REC_SELECT_MODE = new WellKnownMetaProperty<RecordSelectionMode>("REC_SELECT_MODE", RecordSelectionMode.FIRST);
	public static final WellKnownMetaProperty<Boolean>		AUTO_INSERT_ROW = new WellKnownMetaProperty<Boolean>("AUTO_INSERT_ROW", false);
	public static final WellKnownMetaProperty<ColumnBinding[]> KEY_VALUE_BINDINGS = new WellKnownMetaProperty<ColumnBinding[]>("KEY_VALUE_BINDINGS",null);
	
	public static final WellKnownMetaProperty<Boolean>	RAW_QUERY_HISTORY_INS = new WellKnownMetaProperty<Boolean>("RAW_QUERY_HISTORY_INS", false);
	public static final WellKnownMetaProperty<String>	WHERE_CLAUSE = new WellKnownMetaProperty<String>("WHERE_CLAUSE", "");
	public static final WellKnownMetaProperty<String>	DOCUMENATION = new WellKnownMetaProperty<String>("DOCUMENATION", "");

	
	// Scheduling
	public static final WellKnownMetaProperty<String>	RUN_SCHEDULE = new WellKnownMetaProperty<String>("RUN_SCHEDULE", "");

	// Trigger stuff
	public static final WellKnownMetaProperty<String>	TRIGGER_PATH = new WellKnownMetaProperty<String>("TRIGGER_PATH", "");
	/**
	 * Defaults to EqualsZero, and TRIGGER_PATH starts empty.
	 */
	public static final WellKnownMetaProperty<TriggerMode>	TRIGGER_MODE = new WellKnownMetaProperty<TriggerMode>("TRIGGER_MODE", TriggerMode.EqualsZero);

	/**
	 * The active and inactive comparisons default to GreaterThan and LessThanEqual against a
	 * TRIGGER_VALUE of 0.0, so they are complements: a value of 0.5 matches only the active test,
	 * and 0.0 matches only the inactive one.
	 */
	public static final WellKnownMetaProperty<TriggerComparisonEnum> TRIGGER_ACTIVE_COMPARE = new WellKnownMetaProperty<TriggerComparisonEnum>("TRIGGER_ACTIVE_COMPARE", TriggerComparisonEnum.GreaterThan);
	public static final WellKnownMetaProperty<TriggerComparisonEnum> TRIGGER_INACTIVE_COMPARE = new WellKnownMetaProperty<TriggerComparisonEnum>("TRIGGER_INACTIVE_COMPARE", TriggerComparisonEnum.LessThanEqual);
	public static final WellKnownMetaProperty<Double>	TRIGGER_VALUE = new WellKnownMetaProperty<Double>("TRIGGER_VALUE", (double)0);
	
	public static final WellKnownMetaProperty<AsyncTriggerMode>	ASYNC_TRIGGER_MODE = new WellKnownMetaProperty<AsyncTriggerMode>("ASYNC_TRIGGER_MODE", AsyncTriggerMode.Unknown);
	/**
	 * The paths default to null and the mode defaults to Unknown, so a group with no asynchronous
	 * trigger settings has neither.
	 */
	public static final WellKnownMetaProperty<String[]> ASYNC_TRIGGER_PATHS = new WellKnownMetaProperty<String[]>("ASYNC_TRIGGER_PATHS", null);
	
	/**
	 * Defaults to 1.0, unlike TRIGGER_VALUE and the two handshake values, which default to 0.0.
	 */
	public static final WellKnownMetaProperty<Double>	TRIGGER_RESET_VALUE = new WellKnownMetaProperty<Double>("TRIGGER_RESET_VALUE", (double)1);

	// Handshake settings
	public static final WellKnownMetaProperty<String>	HANDSHAKE_PATH = new WellKnownMetaProperty<String>("HANDSHAKE_PATH", "");
	/**
	 * The success and failure handshakes each pair a tag path, empty by default, with a numeric
	 * value that defaults to 0.0. The two pairs are independent entries.
	 */
	public static final WellKnownMetaProperty<Double>	HANDSHAKE_VALUE = new WellKnownMetaProperty<Double>("HANDSHAKE_VALUE", (double)0);

	public static final WellKnownMetaProperty<String>	FAILURE_HANDSHAKE_PATH = new WellKnownMetaProperty<String>("FAILURE_HANDSHAKE_PATH", "");
	public static final WellKnownMetaProperty<Double>	FAILURE_HANDSHAKE_VALUE = new WellKnownMetaProperty<Double>("FAILURE_HANDSHAKE_VALUE", (double)0);

	// Table Init
	public static final WellKnownMetaProperty<Boolean> AUTO_CREATE_ROWS = new WellKnownMetaProperty<Boolean>("AUTO_CREATE_ROWS", true);
	/**
	 * Row id and block id storage default to off, while AUTO_CREATE_ROWS defaults to on;
	 * ROWID_COLUMN and BLOCKID_COLUMN hold the column names.
	 */
	public static final WellKnownMetaProperty<Boolean> STORE_ROW_ID = new WellKnownMetaProperty<Boolean>("STORE_ROW_ID", false);
	public static final WellKnownMetaProperty<Boolean> STORE_BLOCK_ID = new WellKnownMetaProperty<Boolean>("STORE_BLOCK_ID", false);
	public static final WellKnownMetaProperty<String> TIMESTAMP_PARAM = new WellKnownMetaProperty<String>("TIMESTAMP_PARAM", "");
	public static final WellKnownMetaProperty<String> QUALITY_PARAM = new WellKnownMetaProperty<String>("QUALITY_PARAM", "");
	public static final WellKnownMetaProperty<String> INDEX_COLUMN = new WellKnownMetaProperty<String>("INDEX_COLUMN", "");
	/**
	 * The column name defaults are the only non-empty string defaults in this class: t_stamp,
	 * quality_code, block_id and row_id. INDEX_COLUMN, TIMESTAMP_PARAM and QUALITY_PARAM default
	 * to empty.
	 */
	public static final WellKnownMetaProperty<String> TIMESTAMP_COLUMN = new WellKnownMetaProperty<String>("TIMESTAMP_COLUMN", "t_stamp");
	public static final WellKnownMetaProperty<String> QUALITY_COLUMN = new WellKnownMetaProperty<String>("QUALITY_COLUMN", "quality_code");
	public static final WellKnownMetaProperty<String> BLOCKID_COLUMN = new WellKnownMetaProperty<String>("BLOCKID_COLUMN", "block_id");
	public static final WellKnownMetaProperty<String> ROWID_COLUMN = new WellKnownMetaProperty<String>("ROWID_COLUMN", "row_id");
	/**
	 * These four switches all default to false, so forced writes, nulls for bad quality and both
	 * coercion directions stay off unless set.
	 */
	public static final WellKnownMetaProperty<Boolean> FORCE_WRITE_ALL = new WellKnownMetaProperty<Boolean>("FORCE_WRITE_ALL", false);
	public static final WellKnownMetaProperty<Boolean> STORE_NULL_FOR_BADQUALITY = new WellKnownMetaProperty<Boolean>("STORE_NULL_FOR_BADQUALITY", false);
	public static final WellKnownMetaProperty<Boolean> COERCE_FROM_DB = new WellKnownMetaProperty<Boolean>("COERCE_FROM_DB", false);
	public static final WellKnownMetaProperty<Boolean> COERCE_FROM_TAG = new WellKnownMetaProperty<Boolean>("COERCE_FROM_TAG", false);
	
}
