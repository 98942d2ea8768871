/*
 * Runs queued StoredProcedureData records against a datasource as a store-and-forward sink. For
 * each record it prepares a CallableStatement from getQuery and binds every parameter by index or
 * by name. Timestamp-typed values are coerced where needed, and then the call is executed. Each
 * statement is closed before the next record is processed.
 */
package com.garvozo.factorysql.groups.storage;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.storeforward.StorageKey;
import com.garvozo.ignition.gateway.storeforward.sinks.AbstractDatasourceSink;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.annotation.Nonnull;

public class StoredProcedureGroupSink extends AbstractDatasourceSink<StoredProcedureData> {

    private static final LocalizedString DESCRIPTION = new LocalizedString(
        "StoreAndForward.DataSinks.Datasource.StoredProcedureGroupSink");

    public StoredProcedureGroupSink(GatewayContext context, String dataSource) {
        // The storage key is built from the datasource name, and the record flavor and 1 are
        // passed to the base sink.
        super(context, StorageKey.repeated(dataSource), StoredProcedureData.FLAVOR, 1);
    }

    @Override
    protected @Nonnull LocalizedString getTypeDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void storeToConnection(SRConnection conn, List<StoredProcedureData> data) throws Exception {
        for (StoredProcedureData procedureData : data) {
            String query = procedureData.getQuery();
            List<StoredProcedureData.Parameter> params = procedureData.getParams();

            try (CallableStatement stmt = conn.prepareCall(query)) {
                // The offset is computed once per record, so all index parameters in that record
                // shift together.
                int paramOffset = determineIndexOffset(params);

                for (StoredProcedureData.Parameter p : params) {
                    adjustAndSetObject(stmt, p, paramOffset);
                }

                stmt.execute();
            }
        }
    }

    /**
     * <p>
     * Return 1 if any index-based parameter uses index 0, so zero-based indexes
     * are shifted to JDBC's one-based positions.
     * </p>
     * <p>
     * Otherwise, 0.
     * </p>
     */
    private int determineIndexOffset(List<StoredProcedureData.Parameter> params) {
        // Example: ids 0, 1 and 2 give offset 1 and bind positions 1, 2 and 3. Ids 1 and 2 give
        // offset 0 and bind as they are.
        return params.stream().anyMatch(p -> p.isIndexId() && (int) p.id() == 0) ? 1 : 0;
    }

    private void adjustAndSetObject(CallableStatement stmt, StoredProcedureData.Parameter p, int paramOffset) throws SQLException {
        Object val = p.value();
        // Only non-null values declared TIMESTAMP are coerced, and only when their class is not
        // exactly Timestamp. Because the check is on the exact class, a Timestamp subclass is
        // coerced as well.
        if (val != null && p.jdbcType() == Types.TIMESTAMP && val.getClass() != Timestamp.class) {
            val = TypeUtilities.coerce(val, Timestamp.class);
        }

        if (p.isIndexId()) {
            stmt.setObject((int) p.id() + paramOffset, val, p.jdbcType());
        } else {
            // Any id that is not an Integer is cast to String here, so ids must be Integer or
            // String.
            stmt.setObject((String) p.id(), val, p.jdbcType());
        }
    }
}
