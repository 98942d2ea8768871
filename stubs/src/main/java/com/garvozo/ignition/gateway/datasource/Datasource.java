// Stand-in for the host platform's datasource: JDBC connections to the URL its settings give.
package com.garvozo.ignition.gateway.datasource;

import com.garvozo.ignition.common.datasource.DatabaseVendor;
import com.garvozo.ignition.common.datasource.DatasourceStatus;
import com.garvozo.ignition.gateway.db.DBTranslator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Datasource {
    private final String name;
    private final String url;
    private final String user;
    private final String password;
    private final DatabaseVendor vendor;
    private final DBTranslator translator;

    public Datasource(String name, String url, String user, String password) {
        this.name = name;
        this.url = url;
        this.user = user;
        this.password = password;
        this.vendor = url.startsWith("jdbc:mariadb:") ? DatabaseVendor.MARIADB
            : url.startsWith("jdbc:mysql:") ? DatabaseVendor.MYSQL : DatabaseVendor.GENERIC;
        this.translator = new DBTranslator(vendor);
    }

    public String getName() {
        return name;
    }

    public DatabaseVendor getVendor() {
        return vendor;
    }

    public DBTranslator getTranslator() {
        return translator;
    }

    /** VALID while a connection can be opened. */
    public DatasourceStatus getStatus() {
        try (Connection c = DriverManager.getConnection(url, user, password)) {
            return c.isValid(2) ? DatasourceStatus.VALID : DatasourceStatus.FAULTED;
        } catch (SQLException e) {
            return DatasourceStatus.FAULTED;
        }
    }

    public SRConnection getConnection() throws SQLException {
        try {
            // Each call opens a new unpooled DriverManager connection, unlike the host platform's
            // datasource, which hands out connections from a pool.
            return new SRConnection(this, DriverManager.getConnection(url, user, password));
        } catch (SQLException e) {
            throw new FaultedDatabaseConnectionException("Datasource '" + name + "' could not connect", e);
        }
    }
}
