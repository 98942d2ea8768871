/*
 * Shared base for executors that write several columns of one table row. addItem keeps only the
 * writable column items, in the order they were added. getWriteValue decides what each item
 * writes. initialize, uninitialize and resetEvaluation do nothing here, and subclasses define pre-
 * and post-evaluation.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base DB executor in which one or more values share the same row.
 */

public abstract class DBRowExecutor extends DBItemExecutor {
    private String tableName = null;
    private final List<DBColumnEvaluationItem> writeItems;
    private Logger logger;
    /**
     * Off by default, so bad-quality values are written as they are.
     */
    private boolean storeNullForBadQuality = false;

    public DBRowExecutor(String tableName, String colQuoteChar, Logger logger) {
        super(colQuoteChar);
        this.tableName = tableName;
        writeItems = new ArrayList<DBColumnEvaluationItem>();
        this.logger = logger;
    }

    public String getTableName() {
        return tableName;
    }

    public Logger getLogger(){
        return logger;
    }

    public List<DBColumnEvaluationItem> getWriteItems() {
        return writeItems;
    }

    /**
     * Non-writable items are not stored but are still returned.
     */
    public ComparisonItem addItem(DBColumnEvaluationItem value) {
        if (value.isWritable())
            writeItems.add(value);
        return value;
    }

    public boolean isStoreNullForBadQuality() {
        return storeNullForBadQuality;
    }

    public void setStoreNullForBadQuality(boolean storeNullForBadQuality){
        this.storeNullForBadQuality = storeNullForBadQuality;
    }
    /**
     * Writes null only when the flag is set and the item's write value is not good quality. For
     * example, with the flag off, a bad-quality 42 is still written as 42.
     */
    protected Object getWriteValue(DBColumnEvaluationItem item){
        return (isStoreNullForBadQuality() && !item.getWriteValue().getQuality().isGood() ? null : item.getWriteValue().getValue());
    }

    public void initialize() {

    }

    public void uninitialize() {

    }

    public void resetEvaluation() {

    }

    /**
     * Searches writable items only and ignores case. It returns the first match, or null when no
     * writable item has that column name.
     */
    public DBColumnEvaluationItem getItem(String name) {
        for (DBColumnEvaluationItem col : writeItems) {
            if (col.getColumnName().equalsIgnoreCase(name))
                return col;
        }
        return null;
    }

    public abstract void preEvaluate(GroupEvaluationContext context) throws EvaluationException;

    public abstract void postEvaluate(GroupEvaluationContext context) throws EvaluationException;
}
