/*
 * Contract shared by the triggers: startup and shutdown hooks, the paths a trigger reads, a
 * per-evaluation verdict, its latest state, and acknowledgement.
 */
package com.garvozo.factorysql.evaluation.triggers;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.Set;

public interface Trigger {
    Set<TagPath> getDependentItems();

    boolean evaluate(GroupEvaluationContext ctx);

    boolean isActive();

    void acknowledge(GroupEvaluationContext ctx);

    void startup();

    void shutdown();
}
