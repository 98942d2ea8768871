// Stand-in for the host platform's error for a datasource that cannot connect.
package com.garvozo.ignition.gateway.datasource;

import java.sql.SQLException;

public class FaultedDatabaseConnectionException extends SQLException {
    public FaultedDatabaseConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
