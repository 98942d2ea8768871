/*
 * Holds a value given at construction and returns it on each evaluation. Its lifecycle and
 * evaluation hooks do nothing and it subscribes to nothing. Both queued and immediate writes
 * replace the held value at once, so the last written value is what later evaluations return.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

public class StaticValueEvaluationItem extends AbstractExecutableEvaluationItem {
    public StaticValueEvaluationItem(Group owner, String name, boolean allowNulls, DataType type, QualifiedValue value, ValueScaler scaler) {
        super(owner, name, allowNulls, type, scaler);
        // The initial value is stored as the current value, which evaluateValue then returns.
        setCurrentValue(value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void postEvaluate(GroupEvaluationContext context) {

    }

    @Override
    public void preEvaluate(GroupEvaluationContext context) {

    }

    @Override
    public void initialize(boolean preTrig) {

    }

    @Override
    public void unInitialize() {

    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public QualifiedValue evaluateValue() {
        return getValue();
    }

    @Override
    protected void write(GroupEvaluationContext context, Object value) {
        // Applied at once instead of being queued on the context, so the new value is visible
        // within the same cycle.
        setCurrentValue(BasicQualifiedValue.fromObject(value));
    }

    @Override
    public QualityCode writeImmediate(Object value) {
        setCurrentValue(BasicQualifiedValue.fromObject(value));
        // Always reports Good because the value is only stored locally.
        return QualityCode.Good;
    }
}
