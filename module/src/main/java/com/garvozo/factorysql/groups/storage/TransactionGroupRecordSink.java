/*
 * Writes TransactionGroupRecord rows to a named datasource through the historical-record sink
 * base. It passes this record type's flavor and 1000 to that base.
 */
package com.garvozo.factorysql.groups.storage;

import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.storeforward.sinks.HistoricalRecordSink;

import javax.annotation.Nonnull;

public class TransactionGroupRecordSink extends HistoricalRecordSink {

    private static final LocalizedString DESCRIPTION = new LocalizedString(
        "StoreAndForward.DataSinks.Datasource.TransactionGroupRecordSink");

    /**
     * dataSource is handed to the base sink, which uses it to choose the datasource these records
     * are written to.
     */
    public TransactionGroupRecordSink(GatewayContext context, String dataSource) {
        super(context, dataSource, TransactionGroupRecord.FLAVOR, 1000);
    }

    @Override
    protected @Nonnull LocalizedString getTypeDescription() {
        return DESCRIPTION;
    }
}
