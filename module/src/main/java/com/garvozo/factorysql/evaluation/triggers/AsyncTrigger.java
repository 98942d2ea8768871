/*
 * Decides whether a group should run by asking the evaluation context whether any path in a
 * watched set has changed. configure builds that set from the group settings, either from the
 * explicit trigger paths or from every triggerable or block item, and only when the group carries
 * the async flag. Until configure has run, the set is empty and evaluate always returns false.
 * isActive repeats the last evaluate result, while acknowledge, startup and shutdown do nothing.
 */
package com.garvozo.factorysql.evaluation.triggers;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.AsyncTriggerMode;
import com.garvozo.factorysql.common.types.GroupExecutionFlags;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;

import java.util.HashSet;
import java.util.Set;

public class AsyncTrigger implements Trigger {

    /**
     * Result of the most recent evaluate call.
     */
    private boolean lastLatch = false;

    /**
     * getDependentItems hands out this same set rather than a copy, so callers see later
     * reconfiguration.
     */
    private final Set<TagPath> asyncPaths = new HashSet<>();

    @Override
    public Set<TagPath> getDependentItems() {
        return this.asyncPaths;
    }

    /**
     * Noop
     */
    @Override
    public void acknowledge(GroupEvaluationContext ctx) {
        /* Noop */
    }

    @Override
    public boolean evaluate(GroupEvaluationContext ctx) {
        // Stops at the first changed path, so an empty set yields false.
        boolean hasChange = false;
        for(TagPath p : this.asyncPaths) {
            if(ctx.hasItemChanged(p)) {
                hasChange = true;
                break;
            }
        }

        // Overwritten on every evaluate, so the state lasts only until the next evaluation and is
        // not held until acknowledged.
        lastLatch = hasChange;

        return lastLatch;
    }

    @Override
    public boolean isActive() {
        return lastLatch;
    }

    /**
     * Noop
     */
    @Override
    public void startup() {
        /* Noop */
    }

    /**
     * Noop
     */
    @Override
    public void shutdown() {
        /* Noop */
    }

    public void configure(GroupExecutionFlags groupFlags, MetaPropertyCollection settings) throws Exception {
        // Clearing first makes reconfiguration replace the old paths, and leaves a group without
        // the async flag with nothing to watch.
        this.asyncPaths.clear();

        if(groupFlags.hasFlag(GroupExecutionFlags.FLAG_ASYNC)) {
            int subCount = 0;
            AsyncTriggerMode mode = CommonGroupProperties.ASYNC_TRIGGER_MODE.getValueFrom(settings);
            String[] paths = CommonGroupProperties.ASYNC_TRIGGER_PATHS.getValueFrom(settings);
            // Uses the item list when the mode is AllItems or no paths are given, but Custom with
            // no paths is rejected. For example, Custom with an empty array throws, while Custom
            // with two paths takes the else branch and watches both.
            if(mode == AsyncTriggerMode.AllItems || paths == null || paths.length == 0) {
                if(mode == AsyncTriggerMode.Custom) {
                    // The user has specified to only run on changes to the selected items, but they've gotta actually select those items.
                    throw new InvalidConfigurationExeception("fsql.exceptions.config.AsyncTriggerCustomNoPathsSelected");
                }
                else {
                    ItemConfig[] items = CommonGroupProperties.CONFIGURED_ITEMS.getValueFrom(settings);
                    if(items != null && items.length > 0) {
                        for(ItemConfig itm : items) {
                            // An item is watched if it is marked triggerable or if its type key is
                            // "block_item".
                            if(itm.isTriggerable() || itm.getTypeKey().equals("block_item")) {
                                // Item names are parsed against the group root source, so they
                                // resolve relative to the group.
                                TagPath tp = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(), itm.getName());
                                this.asyncPaths.add(tp);
                                subCount++;
                            }
                        }
                    }
                }
            }
            else {
                for(String p : paths) {
                    // Explicit paths are resolved the same way as item names.
                    TagPath tp = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(), p);
                    this.asyncPaths.add(tp);
                    subCount++;
                }
            }
        }
    }
}
