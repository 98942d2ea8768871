// Stand-in for the host platform's legacy record that stores itself on a datasource connection.
package com.garvozo.ignition.gateway.history;

import com.garvozo.ignition.gateway.datasource.SRConnection;

public interface DatasourceData extends HistoricalData {
    HistoryFlavor FLAVOR = new HistoryFlavor("__datasourcedata__");

    /** A text that is the same for records that can be stored together. */
    String getSignature();

    void storeToConnection(SRConnection conn) throws Exception;
}
