/*
 * Lifecycle that ExecutorCollection drives: initialize and uninitialize around use,
 * resetEvaluation to clear state, and preEvaluate then postEvaluate during group evaluation.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;

public interface ItemExecutor {

    void initialize() throws Exception;

    void uninitialize();

    void resetEvaluation();

    void preEvaluate(GroupEvaluationContext context) throws EvaluationException;

    void postEvaluate(GroupEvaluationContext context) throws EvaluationException;
}
