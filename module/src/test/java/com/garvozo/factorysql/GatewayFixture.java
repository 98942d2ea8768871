package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.gateway.host.GatewayHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The gateway hook started in the stand-in gateway host on a project folder of its own, with the
 * datasource "sqlbridge" on the MariaDB of this machine (see the README and .ci/run). The licence
 * refuses, so the tests that run groups begin behind it with {@link #enable()}.
 */
public final class GatewayFixture implements AutoCloseable {
    public static final String PROJECT = "plant";
    public static final String DATASOURCE = "sqlbridge";
    public static final String URL = "jdbc:mariadb://localhost:3306/sqlbridge";
    public static final String USER = "sqlbridge";

    private final Path projectDir;
    private final GatewayHost host;

    private GatewayFixture(Path projectDir, GatewayHost host) {
        this.projectDir = projectDir;
        this.host = host;
    }

    /** Writes the groups into a new project folder under dir and starts the host on it. */
    public static GatewayFixture start(Path dir, GroupConfig... groups) throws Exception {
        Path projectDir = dir.resolve(PROJECT);
        Files.createDirectories(projectDir);
        Files.writeString(projectDir.resolve("project.properties"), "defaultDatasource=" + DATASOURCE + "\n");
        Path settings = dir.resolve("datasources.properties");
        Files.writeString(settings, "datasource." + DATASOURCE + ".url=" + URL + "\n"
            + "datasource." + DATASOURCE + ".user=" + USER + "\n"
            + "datasource." + DATASOURCE + ".password=" + USER + "\n");
        for (GroupConfig group : groups) {
            writeGroup(projectDir, group);
        }
        GatewayHost host = new GatewayHost(projectDir, settings);
        host.start();
        return new GatewayFixture(projectDir, host);
    }

    /** Writes a group resource file into the project folder, as the designer saves it. */
    public static void writeGroup(Path projectDir, GroupConfig group) throws Exception {
        XMLSerializer serializer = new XMLSerializer();
        serializer.addObject(group);
        Path file = projectDir.resolve("com.garvozo.sqlbridge/transaction-groups/" + group.getName() + ".xml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, serializer.serializeXML());
    }

    public GatewayHost host() {
        return host;
    }

    public FactorySQLGatewayHook hook() {
        return (FactorySQLGatewayHook) host.getHook();
    }

    public ProjectRunner runner() {
        return hook().getProject(PROJECT).orElseThrow();
    }

    public Path projectDir() {
        return projectDir;
    }

    /** Begins behind the licence check: lets the project's groups run. */
    public ProjectRunner enable() {
        ProjectRunner runner = runner();
        runner.setEnabled(true);
        return runner;
    }

    /** A plain JDBC connection to the test database, for setting up and checking tables. */
    public static Connection jdbc() throws SQLException {
        return DriverManager.getConnection(URL, USER, USER);
    }

    /** Drops the tables, so that each test starts from none. */
    public static void dropTables(String... tables) throws SQLException {
        try (Connection c = jdbc(); Statement s = c.createStatement()) {
            for (String table : tables) {
                s.execute("DROP TABLE IF EXISTS " + table);
            }
        }
    }

    @Override
    public void close() {
        host.stop();
    }
}
