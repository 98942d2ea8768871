// Stand-in for the host platform's datasource metadata provider.
package com.garvozo.ignition.common.db.schema;

import java.util.List;

public interface DatasourceMetaProvider {
    List<String> getTables(String datasource, TableType type) throws Exception;

    Table getTableInfo(String datasource, String table, TableType type) throws Exception;
}
