package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.BasicConfigObject;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.ignition.common.sqltags.model.AlarmState;

/**
 * Processes the parsed xml elements into objects managed by instances of this class.
 *
 */
public class AlertStateElement extends ConfigElement<ConfigObject> {

    public AlertStateElement() {
        super();
        this.setConfigObject(new BasicConfigObject());
    }

    public Object getValue() {

        // The state takes its name from this element's name.
        AlarmState state = new AlarmState(getName());

        //get the alert state info

        //if we have the new flag property, create directly
        if (getConfigObject().isPropertySet(ConversionMetaProperties.ALERT_STATE_FLAGS)) {
            // When the flags property is set, it takes precedence and the separate low/high
            // infinite, exclusive and any-change flags are not read.
            state.setFlags(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_STATE_FLAGS));
        } else {
            //if we don't have the new flag property, infer the flags from the min/max props
            state.setLoInfinite(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_LOW_INF_FLAG));
            state.setLoExclusive(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_LOW_ESC_FLAG));
            state.setHiInfinite(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_HIGH_INF_FLAG));
            state.setHiExclusive(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_HIGH_ESC_FLAG));
            state.setAnyChange(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_ANYCHANGE_FLAG));
        }
        // Severity is stored as the enum's ordinal, so reordering that enum's constants changes
        // the stored severity.
        state.setSeverity(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_SEVERITY).ordinal());
        // Limits, tag paths and time deadband are copied in both cases, whichever flag form was
        // used.
        state.setLoLimit(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_LOW_SETPOINT));
        state.setHiLimit(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_HIGH_SETPOINT));
        state.setLoTagPath(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_LOW_TAGPATH));
        state.setHiTagPath(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_HIGH_TAGPATH));
        state.setTimeDeadband(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_TIMEDB));
        state.setTimeDeadbandUnits(getConfigObject().getPropertyValue(ConversionMetaProperties.ALERT_TIMEDB_UNITS));

        return state;
    }
}
