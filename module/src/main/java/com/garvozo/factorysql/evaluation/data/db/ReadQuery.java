/*
 * Holds a SELECT text, a parameter array and an optional row limit, and runs them as a prepared
 * query on the given connection. execute reads each Parameter's current value at call time, so
 * parameters changed between runs are bound fresh.
 */
package com.garvozo.factorysql.evaluation.data.db;

import com.garvozo.ignition.common.Dataset;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.DBTranslator;

import java.sql.SQLException;

/**
 * A SELECT with its "?" parameters, read as a dataset. A limit above zero is applied through the
 * datasource's translator.
 */
public class ReadQuery extends AbstractQuery<Dataset> {

    private final String query;
    private Parameter[] parameters = new Parameter[0];
    private int limit = 0;

    public ReadQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setParameters(Parameter[] parameters) {
        // Null is stored as an empty array so execute can loop without a check.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public Dataset execute(SRConnection conn) throws SQLException {
        String q = query;
        DBTranslator translator = conn.getParentDatasource().getTranslator();
        // A limit of zero or less, or a datasource with no translator, runs the query text
        // unchanged.
        if (limit > 0 && translator != null) {
            q = translator.applyLimit(q, limit);
        }
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = parameters[i].getValue();
        }
        return conn.runPrepQuery(q, values);
    }
}
