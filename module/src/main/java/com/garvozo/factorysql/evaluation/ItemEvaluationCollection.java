/*
 * Item executor that also collects evaluation items, reports how many it holds, and gives an
 * aggregate quality for them.
 */
package com.garvozo.factorysql.evaluation;

import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.factorysql.evaluation.items.EvaluationItem;
import com.garvozo.ignition.common.model.values.QualityCode;

public interface ItemEvaluationCollection extends ItemExecutor
{

    void addItem(EvaluationItem item);

    int getItemCount();

    QualityCode getAggregateQuality();
}
