// Stand-in for the host platform's evaluator of one registered alarm.
package com.garvozo.ignition.gateway.alarming.evaluation;

import com.garvozo.ignition.common.model.values.QualifiedValue;

public interface AlarmEvaluator {
    void evaluate(QualifiedValue value);

    void release();
}
