package com.garvozo.factorysql.evaluation;

import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.data.db.Parameter;

/**
 * Provides the where clause used by a group to select rows.
 * A group's lifecycle should manage a RowSelector and expect results per evaluation.
 */
public interface RowSelector
{
    /**
     * Load all dependent resources required for executing.
     *
     * @throws InvalidConfigurationExeception when things are not initialized correctly.
     */
    void startup() throws InvalidConfigurationExeception;

    /**
     * Free all dependent resources
     */
    void shutdown();

    /**
     * Execute a where clause if applicable.
     *
     * @throws EvaluationException when things go sour on the evaluation
     */
    void execute() throws EvaluationException;

    /**
     * @return the result of the last execution.
     */
    String getWhereClause();

    /**
     * Values for the ? placeholders, in order. Null means none are available, either because the
     * text has none or because the last evaluation failed.
     */
    Parameter[] getParameters();
}
