// Stand-in for the host platform's legacy alarm upgrader: turns legacy alarm states into alarm definitions.
package com.garvozo.ignition.common.alarming.config;

import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.AlarmState;
import com.garvozo.ignition.common.sqltags.model.AlarmStateList;
import com.garvozo.ignition.common.util.TimeUnits;

import static com.garvozo.ignition.common.alarming.config.WellKnownAlarmPropertyDirectory.*;

public class LegacyAlarmUpgrader {

    /**
     * One definition per state, named after it: a band between the low and high limits, open on an
     * infinite side, or any change when the state says so or is open on both sides, with the
     * state's severity as priority and its time deadband as on-delay.
     */
    public static AlarmConfiguration createFrom(TagDefinition tag, AlarmStateList states) {
        BasicAlarmConfiguration config = new BasicAlarmConfiguration();
        for (AlarmState s : states) {
            BasicAlarmDefinition def = new BasicAlarmDefinition();
            def.setName(s.getName());
            String mode = s.isAnyChange() || s.isLoInfinite() && s.isHiInfinite() ? "AnyChange"
                    : s.isLoInfinite() ? "BelowSetpoint" : s.isHiInfinite() ? "AboveSetpoint" : "Between";
            def.set(new PropertyValue<>(MODE, mode));
            def.set(new PropertyValue<>(PRIORITY, s.getSeverity()));
            if (!s.isLoInfinite()) def.set(new PropertyValue<>(SETPOINT_A, s.getLoLimit()));
            if (!s.isHiInfinite()) def.set(new PropertyValue<>(s.isLoInfinite() ? SETPOINT_A : SETPOINT_B, s.getHiLimit()));
            if (s.getTimeDeadband() > 0) {
                TimeUnits u = s.getTimeDeadbandUnits() == null ? TimeUnits.SEC : s.getTimeDeadbandUnits();
                def.set(new PropertyValue<>(TIME_ON_DELAY, TimeUnits.toMillis(s.getTimeDeadband(), u) / 1000.0));
            }
            config.add(def);
        }
        return config;
    }
}
