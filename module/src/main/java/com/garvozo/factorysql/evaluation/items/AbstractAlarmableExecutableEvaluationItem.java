package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.QualifiedPath;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.alarming.AlarmManager;
import com.garvozo.ignition.gateway.alarming.evaluation.AlarmEvaluator;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

/**
 * An executable evaluation item that can register an alarm evaluated against its value.
 */
public abstract class AbstractAlarmableExecutableEvaluationItem extends AbstractExecutableEvaluationItem {

    /** The alarm manager. */
    private AlarmManager alarmManager = null;

    /** The alarm config. */
    private AlarmConfiguration alarmConfig = null;

    /** The alarm evaluator. */
    private AlarmEvaluator alarmEvaluator = null;

    /**
     * Instantiates a new abstract alarmable executable evaluation item.
     * 
     * @param owner
     *            the owner
     * @param name
     *            the name
     * @param allowNulls
     *            the allow nulls
     * @param type
     *            the type
     * @param scaler
     *            the scaler
     * @param alarmConfig
     *            the alarm config
     */
    public AbstractAlarmableExecutableEvaluationItem(Group owner, String name, boolean allowNulls, DataType type,
        ValueScaler scaler, AlarmConfiguration alarmConfig) {
        super(owner, name, allowNulls, type, scaler);
        // The alarm manager is read from the owner's gateway context during construction, so that
        // context must already be available.
        alarmManager = owner.getGatewayContext().getAlarmManager();
        this.alarmConfig = alarmConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garvozo.factorysql.evaluation.items.EvaluationItem#initialize(boolean)
     */
    @Override
    public void initialize(boolean preTrigger) {
        // With no alarm config, nothing is registered, and setCurrentValue and unInitialize do no
        // alarm work. The preTrigger flag is not used here.
        if (alarmConfig != null) {
            // For example, project "P", group path "G/H" and tag path "T" give
            // "proj:P:/tgrp:G/H:/tag:T".
            QualifiedPath path = QualifiedPath.parseSafe(String.format("proj:%s:/tgrp:%s:/tag:%s",
                getOwner().getProjectName(), getOwner().getFullPath(), getItemTagPath().toStringPartial()));
            alarmEvaluator = alarmManager.registerAlarm(path, null, alarmConfig,
                getOwner().getNewExpressionParseContext());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garvozo.factorysql.evaluation.items.EvaluationItem#unInitialize
     * ()
     */
    @Override
    public void unInitialize() {
        // Releases the evaluator only if one was registered during initialize.
        if (alarmEvaluator != null) {
            alarmEvaluator.release();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garvozo.factorysql.evaluation.items.AbstractEvaluationItem
     * #setCurrentValue(com.garvozo.ignition.common.model.values.QualifiedValue)
     */
    @Override
    protected void setCurrentValue(QualifiedValue val) {
        super.setCurrentValue(val);
        // The alarm evaluates every value passed in, including ones equal to the current value
        // that super leaves unchanged.
        if (alarmEvaluator != null) {
            alarmEvaluator.evaluate(val);
        }
    }

}
