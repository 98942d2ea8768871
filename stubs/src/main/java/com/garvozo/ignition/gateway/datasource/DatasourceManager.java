// Stand-in for the host platform's datasource manager.
package com.garvozo.ignition.gateway.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's datasource manager. Datasources come from a settings file:
 * {@code datasource.<name>.url}, {@code .user} and {@code .password}.
 */
public class DatasourceManager {
    private final Map<String, Datasource> datasources = new ConcurrentHashMap<>();

    /**
     * Datasources here come only from a properties file read once, with user and password empty
     * when not set, unlike the host platform, which loads them from its own stored configuration.
     */
    public static DatasourceManager fromSettings(Path settingsFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(settingsFile)) {
            p.load(in);
        }
        DatasourceManager m = new DatasourceManager();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("datasource.") && key.endsWith(".url")) {
                String name = key.substring("datasource.".length(), key.length() - ".url".length());
                m.add(new Datasource(name, p.getProperty(key), p.getProperty("datasource." + name + ".user", ""),
                    p.getProperty("datasource." + name + ".password", "")));
            }
        }
        return m;
    }

    public void add(Datasource ds) {
        datasources.put(ds.getName().toLowerCase(), ds);
    }

    public Datasource getDatasource(String name) {
        return name == null ? null : datasources.get(name.toLowerCase());
    }

    /** The names of the datasources, sorted. */
    public List<String> getDatasourceNames() {
        return datasources.values().stream().map(Datasource::getName).sorted().toList();
    }

    public SRConnection getConnection(String name) throws SQLException {
        Datasource ds = getDatasource(name);
        if (ds == null) {
            throw new SQLException("Datasource '" + name + "' does not exist");
        }
        return ds.getConnection();
    }
}
