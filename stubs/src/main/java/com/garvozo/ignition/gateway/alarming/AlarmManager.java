// Stand-in for the host platform's alarm manager: the registered alarm sources and their last values.
package com.garvozo.ignition.gateway.alarming;

import com.garvozo.ignition.common.QualifiedPath;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.gateway.alarming.evaluation.AlarmEvaluator;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's alarm manager. Each registered source keeps its last value, and
 * each of its alarm definitions is active while a good value meets the definition's mode:
 * AboveSetpoint (above setpoint A), BelowSetpoint (below A), Between (from A to B) or AnyChange (the
 * value differs from the one before). The on-delay is not kept.
 */
public class AlarmManager {
    private final Map<String, QualifiedValue> lastValues = new ConcurrentHashMap<>();
    private final Set<String> active = ConcurrentHashMap.newKeySet();

    private static Object get(AlarmDefinition def, String property) {
        for (PropertyValue<?> v : def.getValues()) {
            if (v.getProperty().getName().equalsIgnoreCase(property)) {
                return v.getValue();
            }
        }
        return null;
    }

    private static boolean isActive(AlarmDefinition def, QualifiedValue value, QualifiedValue previous) {
        if (value == null || !value.getQuality().isGood() || value.getValue() == null) {
            return false;
        }
        String mode = String.valueOf(get(def, "mode"));
        if (mode.equals("AnyChange")) {
            return previous != null && !Objects.equals(previous.getValue(), value.getValue());
        }
        double v = TypeUtilities.toDouble(value.getValue());
        Object a = get(def, "setpointA");
        Object b = get(def, "setpointB");
        switch (mode) {
            case "AboveSetpoint": return a != null && v > TypeUtilities.toDouble(a);
            case "BelowSetpoint": return a != null && v < TypeUtilities.toDouble(a);
            case "Between": return a != null && b != null && v >= TypeUtilities.toDouble(a) && v <= TypeUtilities.toDouble(b);
            default: return false;
        }
    }

    public AlarmEvaluator registerAlarm(QualifiedPath source, Object owner, AlarmConfiguration config,
        ExpressionParseContext parseContext) {
        String key = String.valueOf(source);
        return new AlarmEvaluator() {
            @Override
            public void evaluate(QualifiedValue value) {
                QualifiedValue previous = value == null ? lastValues.remove(key) : lastValues.put(key, value);
                for (AlarmDefinition def : config.getDefinitions()) {
                    if (isActive(def, value, previous)) {
                        active.add(key + "/" + def.getName());
                    } else {
                        active.remove(key + "/" + def.getName());
                    }
                }
            }

            @Override
            public void release() {
                lastValues.remove(key);
                config.getDefinitions().forEach(def -> active.remove(key + "/" + def.getName()));
            }
        };
    }

    /** The active alarms, each as its source path, "/" and the alarm's name. */
    public Set<String> getActiveAlarms() {
        return new TreeSet<>(active);
    }
}
