// Stand-in for the host platform's designer's datasource metadata provider.
package com.garvozo.ignition.designer.db;

import com.garvozo.ignition.common.db.schema.DatasourceMetaProvider;
import com.garvozo.ignition.common.db.schema.Table;
import com.garvozo.ignition.common.db.schema.TableType;
import java.util.List;

/** Answers from the provider the designer host installs (the in-process gateway's datasources). */
public class DesignerDatasourceMetaProviderImpl implements DatasourceMetaProvider {
    private static volatile DatasourceMetaProvider provider;

    public static void install(DatasourceMetaProvider gatewayProvider) {
        provider = gatewayProvider;
    }

    public List<String> getTables(String datasource, TableType type) throws Exception {
        return provider == null ? List.of() : provider.getTables(datasource, type);
    }

    public Table getTableInfo(String datasource, String table, TableType type) throws Exception {
        return provider == null ? null : provider.getTableInfo(datasource, table, type);
    }
}
