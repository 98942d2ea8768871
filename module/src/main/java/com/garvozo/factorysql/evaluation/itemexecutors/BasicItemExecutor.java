/*
 * Holds evaluation items and forwards each lifecycle call to every item in the order the items
 * were added. initialize passes every item the preTrigger flag fixed at construction.
 * getAggregateQuality combines the items' current value qualities into one code.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.ItemEvaluationCollection;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.items.EvaluationItem;
import com.garvozo.ignition.common.model.values.QualityCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for executor that simply passes along EvaluationItem commands to a list of items. If,
 * however, you need to do any complex evaluation on the set of items, you can extend this class to do
 * so.
 */
public class BasicItemExecutor implements ItemEvaluationCollection {

	private List<EvaluationItem> items = new ArrayList<EvaluationItem>();
	/**
	 * Passed unchanged to every item's initialize call.
	 */
	private boolean preTrigger;

	public BasicItemExecutor(boolean preTrigger) {
		this.preTrigger = preTrigger;
	}


	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the live list, so changes made by callers change what later lifecycle calls iterate
	 * over.
	 */
	public List<EvaluationItem> getItems() {
		return items;
	}


	public void addItem(EvaluationItem value) {
		items.add(value);
	}


	public void removeItem(EvaluationItem value) {
		items.remove(value);
	}

	public void initialize() {
		for (EvaluationItem item : items) {
			item.initialize(preTrigger);
		}
	}

	public void uninitialize() {
		for (EvaluationItem item : items) {
			item.unInitialize();
		}
	}

	/**
	 * An EvaluationException from one item ends the loop, so the items after it are not
	 * pre-evaluated; postEvaluate behaves the same way.
	 */
	public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {
		for (EvaluationItem itm : items) {
			itm.preEvaluate( context);
		}
	}

	public void postEvaluate(GroupEvaluationContext context) throws EvaluationException {
		for (EvaluationItem itm : items) {
			itm.postEvaluate( context);
		}
	}

	public void resetEvaluation() {
		for (EvaluationItem itm : items) {
			itm.resetEvaluation();
		}
	}

	/**
	 * Starts from the first item's quality and switches to Bad as soon as a later item's quality
	 * fails the is() check against it. With no items the result is Good, and with one item it is
	 * that item's quality.
	 */
	public QualityCode getAggregateQuality() {
		QualityCode runningQuality = QualityCode.Good;
		boolean first = true;
		for (EvaluationItem itm : items) {
			QualityCode q = itm.getValue().getQuality();
			if (first) {
				runningQuality = q;
				first = false;
			} else {
				if (!runningQuality.is(q)) {
					runningQuality = QualityCode.Bad;
					break;
				}
			}
		}
		return runningQuality;
	}
}
