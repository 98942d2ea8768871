// Stand-in for the host platform's designer's datasource metadata provider.
package com.garvozo.ignition.designer.db;

import com.garvozo.ignition.common.db.schema.DatasourceMetaProvider;
import com.garvozo.ignition.common.db.schema.Table;
import com.garvozo.ignition.common.db.schema.TableType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Answers from the lookups the designer host installs (the in-process gateway's datasources). */
public class DesignerDatasourceMetaProviderImpl implements DatasourceMetaProvider {
    private static volatile Function<String, List<String>> tables = ds -> new ArrayList<>();
    private static volatile BiFunction<String, String, Table> tableInfo = (ds, t) -> null;

    public static void install(Function<String, List<String>> tableLookup, BiFunction<String, String, Table> tableInfoLookup) {
        tables = tableLookup;
        tableInfo = tableInfoLookup;
    }

    public List<String> getTables(String datasource, TableType type) {
        return tables.apply(datasource);
    }

    public Table getTableInfo(String datasource, String table, TableType type) {
        return tableInfo.apply(datasource, table);
    }
}
