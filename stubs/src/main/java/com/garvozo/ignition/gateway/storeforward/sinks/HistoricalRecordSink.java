// Stand-in for the host platform's sink that inserts historical records as table rows.
package com.garvozo.ignition.gateway.storeforward.sinks;

import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.storeforward.StorageKey;
import com.garvozo.ignition.gateway.storeforward.data.history.BasicHistoricalRecord;
import com.garvozo.ignition.gateway.storeforward.data.history.HistoricalColumn;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;

import java.util.List;
import java.util.stream.Collectors;

public class HistoricalRecordSink extends AbstractDatasourceSink<BasicHistoricalRecord> {
    private static final LocalizedString DESCRIPTION = new LocalizedString("StoreAndForward.DataSinks.Datasource.HistoricalRecordSink");

    @SuppressWarnings({"unchecked", "rawtypes"})
    public HistoricalRecordSink(GatewayContext context, String dataSource,
        PersistentFlavor<? extends BasicHistoricalRecord> flavor, int batchSize) {
        super(context, StorageKey.repeated(dataSource), (PersistentFlavor) flavor, batchSize);
    }

    @Override
    protected LocalizedString getTypeDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void storeToConnection(SRConnection conn, List<BasicHistoricalRecord> data) throws Exception {
        String q = conn.getParentDatasource().getTranslator().getColumnQuoteChar();
        for (BasicHistoricalRecord r : data) {
            List<HistoricalColumn> cols = r.getColumns();
            int rows = cols.stream().mapToInt(c -> c.values().size()).max().orElse(0);
            String sql = "INSERT INTO " + r.getTableName() + " ("
                + cols.stream().map(c -> q + c.name() + q).collect(Collectors.joining(",")) + ") VALUES ("
                + cols.stream().map(c -> "?").collect(Collectors.joining(",")) + ")";
            for (int row = 0; row < rows; row++) {
                Object[] params = new Object[cols.size()];
                for (int i = 0; i < params.length; i++) {
                    List<Object> v = cols.get(i).values();
                    params[i] = row < v.size() ? v.get(row) : null;
                }
                conn.runPrepUpdate(sql, params);
            }
        }
    }
}
