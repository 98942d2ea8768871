// Stand-in for the event-stream module's designer context for handler editors.
package com.garvozo.eventstream.designer.api;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import java.util.List;

public interface EventStreamContext {
    FunctionFactory functionFactory();

    List<String> listDatasources() throws Exception;

    List<String> listTables(String datasource) throws Exception;

    List<String> listTableColumns(String datasource, String table) throws Exception;

    Rpc rpc();

    /** The event-stream module's calls to the gateway. */
    interface Rpc {
        /** An error message for the expression, or null when it is valid. */
        String validateExpression(ExpressionValue expression) throws Exception;
    }
}
