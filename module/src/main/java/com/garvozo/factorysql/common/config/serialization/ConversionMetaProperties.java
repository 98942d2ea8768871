/*
 * Declares a fixed catalogue of typed, named configuration properties, each a public static final
 * WellKnownMetaProperty that pairs a string key with a default value and a Java type. The
 * constants are grouped by purpose: expression and value settings, scaling, alert configuration,
 * driver name, browse placement, group polling and segments, item flags, database connections and
 * alarm definitions. Nothing here changes after class initialization, so every caller shares the
 * same constant instances. Most defaults are zero, false, an empty string or an enum value, and
 * every array-typed property defaults to null.
 */
package com.garvozo.factorysql.common.config.serialization;

import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.sqltags.model.AlarmState;
import com.garvozo.ignition.common.sqltags.model.AlertSeverity;
import com.garvozo.ignition.common.sqltags.model.types.ClampMode;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.sqltags.model.types.ScaleMode;
import com.garvozo.ignition.common.sqltags.model.types.TimestampSource;
import com.garvozo.ignition.common.util.TimeUnits;

/**
 * Container class for WellKnownMetaProperty objects used in conversions.
 */
public class ConversionMetaProperties {
    // General item properties
    public static final WellKnownMetaProperty<String> OPCITEMPATH = new WellKnownMetaProperty<String>("OPCITEMPATH", "");
    /**
     * Each string key below is the name a property is matched by in stored configuration, so
     * changing a key changes what existing data maps to.
     */
    public static final WellKnownMetaProperty<String> EXPRESSION = new WellKnownMetaProperty<String>("EXPRESSION", "");
    /**
     * The second constructor argument is the default, so VALUE is typed as String and starts empty
     * whatever kind of value it later carries.
     */
    public static final WellKnownMetaProperty<String> VALUE = new WellKnownMetaProperty<String>("VALUE", "");
    /**
     * Pairs with EXPRESSION above; its default is the ExpressionType.Expression constant rather
     * than an off or empty value.
     */
    public static final WellKnownMetaProperty<ExpressionType> EXPRESSIONTYPE = new WellKnownMetaProperty<ExpressionType>("EXPRESSIONTYPE", ExpressionType.Expression);

    /**
     * ScaleMode.Off is the default, so the zero raw and scaled ranges that follow have no effect
     * unless a mode is set.
     */
    public static final WellKnownMetaProperty<ScaleMode> SCALEMODE = new WellKnownMetaProperty<ScaleMode>("SCALEMODE", ScaleMode.Off);
    /**
     * Clamping has its own key and default, separate from SCALEMODE, so setting a scale mode
     * leaves clamping at No_Clamp until that key is also set.
     */
    public static final WellKnownMetaProperty<ClampMode> CLAMPMODE = new WellKnownMetaProperty<ClampMode>("CLAMPMODE", ClampMode.No_Clamp);
    /**
     * All four range bounds default to 0.0, so low equals high for both the raw and the scaled
     * range until each bound is configured.
     */
    public static final WellKnownMetaProperty<Double> RAWLOW = new WellKnownMetaProperty<Double>("RAWLOW", 0.0D);
    public static final WellKnownMetaProperty<Double> RAWHIGH = new WellKnownMetaProperty<Double>("RAWHIGH", 0.0D);
    public static final WellKnownMetaProperty<Double> SCALEDLOW = new WellKnownMetaProperty<Double>("SCALEDLOW", 0.0D);
    public static final WellKnownMetaProperty<Double> SCALEDHIGH = new WellKnownMetaProperty<Double>("SCALEDHIGH", 0.0D);
    /**
     * Stored as a Double like ALERTDEADBAND below, so fractional widths such as 0.5 are kept.
     */
    public static final WellKnownMetaProperty<Double> DEADBAND = new WellKnownMetaProperty<Double>("DEADBAND", 0.0D);

    /**
     * ALERTMODE, ALERTACKMODE and ALERTMESSAGEMODE are plain Integer codes rather than enums and
     * all default to 0, so this class does no range check on the codes.
     */
    public static final WellKnownMetaProperty<Integer> ALERTMODE = new WellKnownMetaProperty<Integer>("ALERTMODE", 0);
    public static final WellKnownMetaProperty<Double> ALERTDEADBAND = new WellKnownMetaProperty<Double>("ALERTDEADBAND", 0.0);
    public static final WellKnownMetaProperty<Integer> ALERTACKMODE = new WellKnownMetaProperty<Integer>("ALERTACKMODE", 0);

    /**
     * The message, subject and notes strings default to empty, and ALERT_SEND_CLEAR defaults to
     * false.
     */
    public static final WellKnownMetaProperty<Integer> ALERTMESSAGEMODE = new WellKnownMetaProperty<Integer>("ALERTMESSAGEMODE", 0);
    public static final WellKnownMetaProperty<String> ALERTMESSAGE = new WellKnownMetaProperty<String>("ALERTMESSAGE", "");
    public static final WellKnownMetaProperty<String> ALERTMESSAGESUBJECT = new WellKnownMetaProperty<String>("ALERTMESSAGESUBJECT", "");
    public static final WellKnownMetaProperty<String> ALERTNOTES = new WellKnownMetaProperty<String>("ALERTNOTES", "");
    public static final WellKnownMetaProperty<Boolean> ALERT_SEND_CLEAR = new WellKnownMetaProperty<Boolean>("ALERT_SEND_CLEAR", false);

    /**
     * Array-valued properties in this class default to null rather than an empty array, so readers
     * must handle null.
     */
    public static final WellKnownMetaProperty<AlarmState[]> ALERT_STATES = new WellKnownMetaProperty<AlarmState[]>("ALERT_STATES", null);
    /**
     * This integer defaults to 0, meaning no flags are set.
     */
    public static final WellKnownMetaProperty<Integer>      ALERT_STATE_FLAGS = new WellKnownMetaProperty<Integer>("ALERT_STATE_FLAGS", 0);
    /**
     * Each bound has a numeric setpoint defaulting to 0.0 and a tag-path string defaulting to
     * empty, both keyed separately, so both can be stored at once.
     */
    public static final WellKnownMetaProperty<Double> ALERT_LOW_SETPOINT = new WellKnownMetaProperty<Double>("ALERT_LOW_SETPOINT" , 0.0);
    public static final WellKnownMetaProperty<Double> ALERT_HIGH_SETPOINT = new WellKnownMetaProperty<Double>("ALERT_HIGH_SETPOINT" , 0.0);
    public static final WellKnownMetaProperty<String> ALERT_LOW_TAGPATH  = new WellKnownMetaProperty<String>("ALERT_LOW_TAGPATH" , "");
    public static final WellKnownMetaProperty<String> ALERT_HIGH_TAGPATH = new WellKnownMetaProperty<String>("ALERT_HIGH_TAGPATH" , "");
    /**
     * The default is the TimestampSource.System constant.
     */
    public static final WellKnownMetaProperty<TimestampSource> ALERTTIMESTAMPSOURCE = new WellKnownMetaProperty<TimestampSource>("ALERTTIMESTAMPSOURCE",
            TimestampSource.System);
    /**
     * The default is the lowest-named AlertSeverity constant, Low.
     */
    public static final WellKnownMetaProperty<AlertSeverity> ALERT_SEVERITY = new WellKnownMetaProperty<AlertSeverity>("ALERT_SEVERITY",
            AlertSeverity.Low);
    /**
     * The number carries no unit of its own; for example, a stored 30.0 with the unit key left at
     * its default reads as 30 seconds, and changing only the unit key changes that meaning.
     */
    public static final WellKnownMetaProperty<Double> ALERT_TIMEDB = new WellKnownMetaProperty<Double>("ALERT_TIMEDB", 0.0);
    /**
     * ALERT_TIMEDB is read in these units, which default to seconds.
     */
    public static final WellKnownMetaProperty<TimeUnits> ALERT_TIMEDB_UNITS = new WellKnownMetaProperty<TimeUnits>("ALERT_TIMEDB_UNITS",
            TimeUnits.SEC);

    /**
     * Five independent Boolean flags, each false by default; no key here ties one flag's value to
     * another's.
     */
    public static final WellKnownMetaProperty<Boolean> ALERT_LOW_INF_FLAG       = new WellKnownMetaProperty<Boolean>("ALERT_LOW_INF_FLAG", false);
    public static final WellKnownMetaProperty<Boolean> ALERT_HIGH_INF_FLAG      = new WellKnownMetaProperty<Boolean>("ALERT_HIGH_INF_FLAG", false);
    public static final WellKnownMetaProperty<Boolean> ALERT_LOW_ESC_FLAG       = new WellKnownMetaProperty<Boolean>("ALERT_LOW_ESC_FLAG", false);
    public static final WellKnownMetaProperty<Boolean> ALERT_HIGH_ESC_FLAG      = new WellKnownMetaProperty<Boolean>("ALERT_HIGH_ESC_FLAG", false);
    public static final WellKnownMetaProperty<Boolean> ALERT_ANYCHANGE_FLAG     = new WellKnownMetaProperty<Boolean>("ALERT_ANYCHANGE_FLAG", false);


    // Driver properties
    public static final WellKnownMetaProperty<String> DRIVER_NAME = new WellKnownMetaProperty<String>("DRIVER_NAME", "");

    // Browse/Alternate Placement information
    public static final WellKnownMetaProperty<Boolean> BROWSE_ENABLED = new WellKnownMetaProperty<Boolean>("BROWSE_ENABLED", false);
    /**
     * These are the defaults when no browse address or port is configured. Browsing itself is off
     * by default.
     */
    public static final WellKnownMetaProperty<String> BROWSE_ADDRESS = new WellKnownMetaProperty<String>("BROWSE_ADDRESS", "localhost");
    /**
     * Address and port are separate keys, so either can be stored while the other keeps its
     * default.
     */
    public static final WellKnownMetaProperty<Integer> BROWSE_PORT = new WellKnownMetaProperty<Integer>("BROWSE_PORT", 5504);

    // Group properties
    public static final WellKnownMetaProperty<Integer> CONFIG_POLL_RATE = new WellKnownMetaProperty<Integer>("CONFIG_POLL_RATE", 1000);
    /**
     * Both poll rates default to 1000 as Integers; this class does not state their unit.
     */
    public static final WellKnownMetaProperty<Integer> WRITE_POLL_RATE  = new WellKnownMetaProperty<Integer>("WRITE_POLL_RATE", 1000);
    /**
     * A null default means no segments. Readers must not assume an empty array.
     */
    public static final WellKnownMetaProperty<SegmentConfig[]> SEGMENT_ARRAY = new WellKnownMetaProperty<SegmentConfig[]>("SEGMENT_ARRAY", null);

    // Item Properties
    public static final WellKnownMetaProperty<Boolean> READ_ONLY = new WellKnownMetaProperty<Boolean>("READ_ONLY", false);
    /**
     * These item flags are independent Booleans that all default to false, like READ_ONLY above.
     */
    public static final WellKnownMetaProperty<Boolean> HOUR_METER = new WellKnownMetaProperty<Boolean>("HOUR_METER", false);
    public static final WellKnownMetaProperty<Boolean> EVENT_METER = new WellKnownMetaProperty<Boolean>("EVENT_METER", false);
    public static final WellKnownMetaProperty<Boolean> ON_ZERO = new WellKnownMetaProperty<Boolean>("ON_ZERO", false);
    /**
     * RETENTIVE is the last item flag and also defaults to false, so an item with no stored flags
     * has every one of these flags off.
     */
    public static final WellKnownMetaProperty<Boolean> RETENTIVE = new WellKnownMetaProperty<Boolean>("RETENTIVE", false);

    // Settings
    public static final WellKnownMetaProperty<String[]> DB_CONNECTION_LIST = new WellKnownMetaProperty<String[]>("DB_CONNECTION_LIST", null);

    // Alarming
    public static final WellKnownMetaProperty<AlarmDefinition[]> ALARM_DEFINITIONS = new WellKnownMetaProperty<AlarmDefinition[]>("ALARM_DEFINITIONS", null);
}
