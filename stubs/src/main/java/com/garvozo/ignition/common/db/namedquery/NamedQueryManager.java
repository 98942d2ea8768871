// Stand-in for the host platform's named query manager.
package com.garvozo.ignition.common.db.namedquery;

import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.datasource.SRConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host platform's named query manager: queries by project and path, run on a
 * datasource with their {@code :name} parameters bound in order.
 */
public class NamedQueryManager {
    private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private final DatasourceManager datasources;
    private final String defaultDatasource;
    private final Map<String, NamedQuery> queries = new ConcurrentHashMap<>();

    public NamedQueryManager(DatasourceManager datasources, String defaultDatasource) {
        this.datasources = datasources;
        this.defaultDatasource = defaultDatasource;
    }

    /** Adds a project's query under its path, as a project resource would. */
    public void addQuery(String projectName, NamedQuery query) {
        queries.put(projectName + "/" + query.getPath(), query);
    }

    public NamedQuery getQueryFromPath(String projectName, String path) {
        return queries.get(projectName + "/" + path);
    }

    /** Runs the query: a dataset for a SELECT, the row count for an update. */
    public Object execute(String projectName, NamedQuery query, Map<String, Object> params, boolean canCache,
        boolean skipAudit, String txId, boolean getKey) throws Exception {
        Matcher m = PARAM.matcher(query.getQuery());
        List<Object> values = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        while (m.find()) {
            values.add(params.get(m.group(1)));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        try (SRConnection c = datasources.getConnection(defaultDatasource)) {
            return query.isUpdate() ? (Object) c.runPrepUpdate(sql.toString(), values.toArray())
                : c.runPrepQuery(sql.toString(), values.toArray());
        }
    }
}
