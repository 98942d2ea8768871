/*
 * A table group that always inserts rows and never updates them, because isInsert steers the
 * inherited createDBExecutor toward an insert executor. Item targets are narrowed to database
 * columns only. A tag target is never wired here. Each qualifying item gets a new column item on
 * the "exe_db" executor and a one-way connection from the item to that column.
 */
package com.garvozo.factorysql.groups.historicalgroup;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.factorysql.evaluation.itemexecutors.DBRowExecutor;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;
import com.garvozo.factorysql.groups.standardgroup.StandardGroup;
import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.util.Map;

public class HistoricalGroup extends StandardGroup {
    public HistoricalGroup(String folder,String name, ResourceId id) {
        super(folder,name, id);
    }
    
	/**
	 * Returning true makes the inherited createDBExecutor build an insert or history executor
	 * instead of an update executor.
	 */
	protected boolean isInsert() { return true; }

    protected ComparisonItemConnector configureItemTarget(ItemConfig ic,Map<String,ComparisonItem> configuredItems) {
        ComparisonItem sqltCI = configuredItems.get(ic.getName().toLowerCase());
        ComparisonItemConnector connector = null;
        // An item is wired only when it exists among the configured items under its lowercased
        // name, has a target name set and targets a DB field. Otherwise null is returned with no
        // error logged, unlike the parent method.
        if (sqltCI != null && ic.getProperties().isSet(CommonItemProperties.TARGET_NAME) &&
                CommonItemProperties.TARGET_TYPE.getValueFrom(ic.getProperties()) == ItemTargetTypes.DB_FIELD) {
            String dbField = CommonItemProperties.TARGET_NAME.getValueFrom(ic.getProperties());
            DBColumnEvaluationItem db = new DBColumnEvaluationItem(getCasedColumnName(dbField),ic.getItemDataType());
            // No lookup for an existing column item happens here, so each item gets its own column
            // item, and the deadband passed below is always 0.
            ComparisonItem dbCI = ((DBRowExecutor)getExecutors().get("exe_db")).addItem(db);
            connector = getComparisonCollection(true).addConnection(sqltCI, dbCI, getItemComparisonMode(ic), ic.getItemDataType(), 0d);
        }
        return connector;
    }
    
    /**
     * Every item is compared one-way, whatever its configuration says.
     */
    protected ItemComparisonMode getItemComparisonMode(ItemConfig item) {
        return ItemComparisonMode.ONEWAY_PRIMARY;
    }
}
