/*
 * Combines child triggers with a logical AND, stopping at the first child that evaluates false.
 * startup, shutdown and acknowledge are passed to every child in insertion order. The dependent
 * items are the union of the children's sets. isActive reports the combined result stored by the
 * last evaluate.
 */
package com.garvozo.factorysql.evaluation.triggers;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChainTrigger implements Trigger {
    List<Trigger> triggers = new ArrayList<>();
    boolean lastValue = false;

    public ChainTrigger() {
    }

    public ChainTrigger(Trigger... trigs) {
        if (trigs != null && trigs.length > 0)
            triggers.addAll(Arrays.asList(trigs));
    }

    @Override
    public Set<TagPath> getDependentItems() {
        Set<TagPath> ret = new HashSet<>();
        // Builds a fresh set on each call, and paths shared by several children collapse into one
        // entry.
        triggers.forEach(t -> ret.addAll(t.getDependentItems()));
        return ret;
    }

    public void addTrigger(Trigger t) {
        this.triggers.add(t);
    }

    @Override
    public void startup() {
        for (Trigger t : triggers) {
            t.startup();
        }
    }

    @Override
    public void shutdown() {
        for (Trigger t : triggers) {
            t.shutdown();
        }
    }

    @Override
    public void acknowledge(GroupEvaluationContext ctx) {
        // Every child is acknowledged, whichever one was true.
        for (Trigger t : triggers) {
            t.acknowledge(ctx);
        }
    }

    @Override
    public boolean evaluate(GroupEvaluationContext ctx) {
        boolean ret = false;
        // An empty chain evaluates to false rather than a vacuous true.
        if (triggers.size() > 0) {
            ret = true;
            for (Trigger t : triggers) {
                ret &= t.evaluate(ctx);
                // Short-circuits, so later children are not evaluated in this round and keep their
                // state from an earlier call. For example, with A true and B false, C is skipped.
                if (!ret) break;
            }
        }
        // Stores the combined result and does not query the children's own isActive.
        lastValue = ret;
        return ret;
    }

    @Override
    public boolean isActive() {
        return lastValue;
    }
}
