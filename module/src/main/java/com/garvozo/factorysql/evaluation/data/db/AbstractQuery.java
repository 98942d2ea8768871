/*
 * Base for serializable query objects whose execute method runs against a given connection and
 * returns a typed result.
 */
package com.garvozo.factorysql.evaluation.data.db;

import com.garvozo.ignition.gateway.datasource.SRConnection;

import java.io.Serializable;
import java.sql.SQLException;

public abstract class AbstractQuery<T> implements Serializable {

    public abstract T execute(SRConnection conn) throws SQLException;

}
