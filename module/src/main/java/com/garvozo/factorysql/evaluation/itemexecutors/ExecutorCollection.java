/*
 * Sorts item executors into two ordered sets and exposes a case-insensitive lookup over both. One
 * set runs every cycle; the other runs only when a trigger fires. addExecutor keys each executor
 * by its lowercased id in a map and also appends it to a list. The lifecycle and evaluation calls
 * walk those lists in the order executors were added. initialize, uninitialize and resetExecutors
 * cover both sets, always-run first, while preEvaluate and postEvaluate cover only the set chosen
 * by the triggered flag.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutorCollection {

    private final Map<String, ItemExecutor> runAlways = new HashMap<>();

    private final List<ItemExecutor> runAlwaysOrder;

    private final Map<String, ItemExecutor> onTrig = new HashMap<>();

    private final List<ItemExecutor> onTrigOrder;

    public ExecutorCollection() {
        this.runAlwaysOrder = new ArrayList<>();
        this.onTrigOrder = new ArrayList<>();
    }

    /**
     * Ids that differ only in case share one map entry. A re-added id replaces that entry, but the
     * list keeps both executors, so both still run.
     */
    public void addExecutor(String id, ItemExecutor executor, boolean isOnTrig) {
        assert id != null;
        if (isOnTrig) {
            onTrig.put(id.toLowerCase(), executor);
            onTrigOrder.add(executor);
        } else {
            runAlways.put(id.toLowerCase(), executor);
            runAlwaysOrder.add(executor);
        }
    }

    public ItemExecutor get(String id) {
        if (id == null) {
            return null;
        }

        String key = id.toLowerCase();

        ItemExecutor ret = runAlways.get(key);
        // An id present in both sets resolves to the always-run executor.
        return ret == null ? onTrig.get(key) : ret;
    }

    /**
     * An exception stops the loop, so executors after the failing one are left uninitialized.
     */
    public void initialize() throws Exception {
        for (ItemExecutor iec : runAlwaysOrder) {
            iec.initialize();
        }

        for (ItemExecutor iec : onTrigOrder) {
            iec.initialize();
        }
    }

    public void uninitialize() {
        for (ItemExecutor iec : runAlwaysOrder) {
            iec.uninitialize();
        }
        for (ItemExecutor iec : onTrigOrder) {
            iec.uninitialize();
        }
    }

    public void preEvaluate(GroupEvaluationContext context, boolean triggered) throws EvaluationException {
        evaluate(context, triggered, true);
    }

    public void postEvaluate(GroupEvaluationContext context, boolean triggered) throws EvaluationException {
        evaluate(context, triggered, false);
    }

    protected void evaluate(GroupEvaluationContext context, boolean triggered, boolean pre) throws EvaluationException {
        // Each call runs exactly one list, so always-run executors do not run in a call made with
        // triggered set to true.
        List<ItemExecutor> list = triggered ? onTrigOrder : runAlwaysOrder;
        for (ItemExecutor iec : list) {
            if (pre) {
                iec.preEvaluate(context);
            } else {
                iec.postEvaluate(context);
            }
        }
    }

    public void resetExecutors() {
        for (ItemExecutor iec : runAlwaysOrder) {
            iec.resetEvaluation();
        }
        for (ItemExecutor iec : onTrigOrder) {
            iec.resetEvaluation();
        }
    }

    /**
     * Executors are dropped without uninitialize being called on them.
     */
    public void clear() {
        onTrig.clear();
        onTrigOrder.clear();
        runAlways.clear();
        runAlwaysOrder.clear();
    }
}
