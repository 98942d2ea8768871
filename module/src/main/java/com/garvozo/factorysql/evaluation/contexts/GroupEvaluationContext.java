/*
 * Interface through which a group's evaluation reaches its gateway context, datasource name,
 * primary database connection and logger. It also tracks whether the last execution failed and
 * counts database writes and write failures. Through it the evaluation reads and writes tag
 * values, checks whether an item changed, and queues tag and OPC writes.
 */
package com.garvozo.factorysql.evaluation.contexts;

import com.garvozo.factorysql.logging.GroupLogger;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.util.OPCWriteRequest;

import java.sql.SQLException;

public interface GroupEvaluationContext {
    boolean lastExecutionFailed();

    void setExecutionFailed();

    GatewayContext getGatewayContext();

    String getDatasourceName();

    SRConnection openPrimaryConnection() throws SQLException;

    GroupLogger getLogger();

    int getDBWriteCount();

    void incrementDBWriteCount(int increment);

    int getWriteFailureCount();

    /**
     * Queues a write of a value to a tag.
     */
    void queueTagWrite(TagPath tagPath, Object value);

    void queueOpcWrite(OPCWriteRequest request);

    QualifiedValue readItemValue(TagPath tagPath);

    QualityCode writeItemValue(TagPath tagPath, Object value);

    boolean hasItemChanged(TagPath tagPath);
}
