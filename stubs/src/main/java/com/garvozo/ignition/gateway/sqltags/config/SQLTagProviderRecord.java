// Stand-in for the host platform's tag provider settings record.
package com.garvozo.ignition.gateway.sqltags.config;

import com.garvozo.ignition.gateway.localdb.persistence.PersistentRecord;
import com.garvozo.ignition.gateway.localdb.persistence.RecordMeta;

public class SQLTagProviderRecord extends PersistentRecord {
    /**
     * Declares no settings fields, unlike the host platform's record.
     */
    public static final RecordMeta<SQLTagProviderRecord> META = new RecordMeta<>(SQLTagProviderRecord.class, "SQLTagProviders");

    @Override
    public RecordMeta<?> getMeta() {
        return META;
    }
}
