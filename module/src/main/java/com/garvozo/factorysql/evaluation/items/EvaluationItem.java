package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.Collections;
import java.util.Set;

/**
 * A comparison item with a name, type, tag path and evaluation lifecycle. AbstractEvaluationItem
 * keeps isEvaluated and hasChanged true until resetEvaluation is called.
 */
public interface EvaluationItem extends ComparisonItem {

    /**
     * Gets the local name for this item.
     *
     * @return the name
     */
    String getName();

    /**
     * Gets the data type.
     *
     * @return the data type
     */
    DataType getDataType();

    /**
     * Gets the item tag path.
     *
     * @return the item tag path
     */
    TagPath getItemTagPath();

    /**
     * Gets the dependent items.
     *
     * @return the dependent items
     */
    default Set<TagPath> getDependentItems() {
        // By default an item depends on no others. Collections.emptySet() is immutable, so callers
        // must not add to the returned set.
        return Collections.emptySet();
    }

    /**
     * Called when the group is being initialized. Any setup the item needs can be done here.
     */
    void initialize(boolean preTrigger);

    /**
     * Called when the group is being unInitialized. If the item has any resources allocated to it, those can be released.
     */
    void unInitialize();

    /**
     * Checks if is evaluated.
     *
     * @return true, if is evaluated
     */
    boolean isEvaluated();

    /**
     * Checks for changed.
     *
     * @return true, if successful
     */
    boolean hasChanged();

    /**
     * Reset evaluation.
     */
    void resetEvaluation();

    /**
     * Pre evaluate.
     *
     * @param context the context
     */
    void preEvaluate(GroupEvaluationContext context);

    /**
     * Post evaluate.
     *
     * @param context the context
     */
    void postEvaluate(GroupEvaluationContext context);

    /**
     * Performs an immediate write of the value.
     *
     * @param value the value
     * @return the quality code
     */
    QualityCode writeImmediate(Object value);
}
