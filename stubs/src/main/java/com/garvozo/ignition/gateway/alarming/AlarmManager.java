// Stand-in for the host platform's alarm manager: the registered alarm sources and their last values.
package com.garvozo.ignition.gateway.alarming;

import com.garvozo.ignition.common.QualifiedPath;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.gateway.alarming.evaluation.AlarmEvaluator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmManager {
    private final Map<String, QualifiedValue> lastValues = new ConcurrentHashMap<>();

    public AlarmEvaluator registerAlarm(QualifiedPath source, Object owner, AlarmConfiguration config,
        ExpressionParseContext parseContext) {
        String key = String.valueOf(source);
        return new AlarmEvaluator() {
            @Override
            public void evaluate(QualifiedValue value) {
                lastValues.put(key, value);
            }

            @Override
            public void release() {
                lastValues.remove(key);
            }
        };
    }
}
