package com.garvozo.factorysql.groups.storage.deprecated;

import com.garvozo.factorysql.groups.storage.StoredProcedureData;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.deprecated.DatasourceData;
import com.garvozo.ignition.gateway.storeforward.deprecated.HistoryFlavor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Older store-and-forward record for one stored procedure call. upgrade() converts it into a
 * StoredProcedureData with the same name and parameters.
 */
@Deprecated(since = "8.3.0")
public class SPHistoricalData implements DatasourceData {

    /**
     * Fixed so records already serialized with this class still deserialize; changing it makes
     * them unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Left is the class's former fully qualified name, right is its current one.
     */
    public static final Pair<String, String> LEGACY_CLASS_PATH = Pair.of(
        "com.garvozo.factorysql.groups.storedprocgroup.SPHistoricalData",
        SPHistoricalData.class.getName());

    /**
     * The name of the logger for the group, for reporting in history
     */
    private String loggerName;
    /**
     * Name of the stored procedure to execute
     */
    private String procName;
    /**
     * Kept in insertion order, which fixes the order of ids in the signature and of parameters
     * passed on by upgrade().
     */
    private List<Parameter> params;

    /**
     * C'tor
     *
     * @param procName Name of the stored procedure
     * @param logger   The name of the logger for reporting
     */
    public SPHistoricalData(String procName, String logger) {
        this();

        this.procName = procName;
        this.loggerName = logger;
    }

    /**
     * Only makes sure the list exists; procName and loggerName stay null, so the signature would
     * start with "null{".
     */
    public SPHistoricalData() {
        params = new ArrayList<>();
    }

    /**
     * Add a parameter to this historical data
     *
     * @param id       The name or index of the parameter
     * @param value    The value of the parameter
     * @param jdbcType The type of the parameter
     */
    public void addParameter(Object id, Object value, int jdbcType) {
        params.add(new Parameter(id, value, jdbcType));
    }

    @Override
    public HistoryFlavor getFlavor() {
        return new HistoryFlavor("__datasourcedata__");
    }

    @Override
    public int getDataCount() {
        // The whole call counts as one data item, however many parameters it has.
        return 1;
    }

    @Override
    public String getLoggerName() {
        return loggerName;
    }

    @Override
    public String getSignature() {
        // Built from the procedure name and the parameter ids only; values and types are left out.
        // Procedure "MyProc" with ids "A" and "B" gives "myproc{a,b}", and with no parameters
        // gives "myproc{}".
        StringBuilder ret = new StringBuilder();
        ret.append(procName).append("{");
        for (int i = 0; i < params.size(); i++) {
            if (i > 0)
                ret.append(",");
            ret.append(TypeUtilities.toString(params.get(i).getId()));
        }
        ret.append("}");
        return ret.toString().toLowerCase();
    }

    @Override
    public PersistentData upgrade(String engineId) {
        StoredProcedureData spData = new StoredProcedureData(procName);
        // Passes each parameter's id, value and JDBC type through unchanged, in list order;
        // engineId is not used.
        params.forEach(param -> spData.addParameter(param.getId(), param.getValue(), param.getDBType()));
        return spData;
    }

    /**
     * Inner class to support any number of parameters.
     */
    public static class Parameter implements Serializable {

        /**
         * The JDBC type of the parameter
         */
        private int jdbcType;
        /**
         * The parameter id, can be a string or an integer
         */
        private Object id;
        /**
         * The value of the parameter
         */
        private Object value;

        public Parameter(Object id, Object value, int jdbcType) {
            this.id = id;
            this.value = value;
            this.jdbcType = jdbcType;
        }

        /**
         * An Integer id is a positional index; any other id is treated as a name.
         */
        public boolean isIndexId() {
            return id instanceof Integer;
        }

        /**
         * Parameter id accessor
         *
         * @return The id for this parameter
         */
        public Object getId() {
            return id;
        }

        /**
         * Parameter value accessor
         *
         * @return The value
         */
        public Object getValue() {
            return value;
        }

        /**
         * Accessor for the parameter JDBC type
         *
         * @return The jdbcType desired
         */
        public int getDBType() {
            return jdbcType;
        }
    }

}
