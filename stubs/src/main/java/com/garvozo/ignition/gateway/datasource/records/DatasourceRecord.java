// Stand-in for the host platform's datasource settings record.
package com.garvozo.ignition.gateway.datasource.records;

import com.garvozo.ignition.gateway.localdb.persistence.PersistentRecord;
import com.garvozo.ignition.gateway.localdb.persistence.RecordMeta;

/**
 * This record declares no fields, unlike the host platform's, which holds each datasource's
 * settings.
 */
public class DatasourceRecord extends PersistentRecord {
    public static final RecordMeta<DatasourceRecord> META = new RecordMeta<>(DatasourceRecord.class, "Datasources");

    @Override
    public RecordMeta<?> getMeta() {
        return META;
    }
}
