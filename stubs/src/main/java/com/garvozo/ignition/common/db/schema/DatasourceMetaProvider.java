// Stand-in for the host platform's datasource metadata provider.
package com.garvozo.ignition.common.db.schema;

import java.util.List;

public interface DatasourceMetaProvider {
    List<String> getDatasourceNames() throws Exception;

    List<String> getTableNames(String datasource) throws Exception;

    Table getTable(String datasource, String table) throws Exception;
}
