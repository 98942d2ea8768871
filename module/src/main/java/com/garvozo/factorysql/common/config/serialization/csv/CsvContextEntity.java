package com.garvozo.factorysql.common.config.serialization.csv;

/**
 * Defines a CSV Entity that represents an overall structural context;
 * that is, items and actionitems are contained within the ongoing context,
 * context entities themselves are not aggregated. CsvContextEntity also
 * defines a "depth" integer that can be used when aggregating entities into
 * a hierarchy. All items go into the ongoing context. Putting it another
 * way, encountering a context entity means the prior context is over.
 */
public abstract class CsvContextEntity extends CsvEntity {

    /**
     * Pass the bare token. write() wraps it as "#id#", which is the form the reader looks up.
     */
    public CsvContextEntity(String id) {
        super(id);
    }

    /**
     * Writes a header row; does nothing by default.
     */

    public void writeHeader(CsvWriter writer) throws Exception {
    }

    /**
     * Returns 0 for context entities, this is the top level.
     */
    public int getContextDepth() { return DEPTH_GROUP; }

    /**
     * Returns true, representing a thing that stands by itself
     * and acts as a context for elements written after it.
     */
    public boolean isContext() {
        // Reaching a context entity ends the prior context. Items and sub-items that follow belong
        // to this one.
        return true;
    }
}
