/*
 * Deletes rows from one table whose timestamp column is older than a retention age, on a schedule
 * it asks its controller to adjust. Callers register and unregister ages in milliseconds, and the
 * list is kept sorted ascending. Its first entry, the shortest age, sets both the delete cutoff
 * and the run period. run computes the cutoff from the database's current time, builds the DELETE
 * through a lazily created query cache, and logs failures instead of throwing.
 */
package com.garvozo.factorysql.maintenance;

import com.garvozo.ignition.common.execution.SchedulingController;
import com.garvozo.ignition.common.execution.SelfSchedulingRunnable;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.util.DBUtilities;
import com.garvozo.ignition.gateway.util.QueryCache;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class TableDeleteTask implements MaintenanceTask, SelfSchedulingRunnable {
    private static final String LOGGER_NAME = "sqlbridge.Maintenance.TableDeleteTask";
    final Logger log = LogManager.getLogger(LOGGER_NAME);
    final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    final GatewayContext context;
    final String dsName;
    final String tableName;
    final String tsCol;
    final String indexCol;

    /**
     * Registration, scheduling and run all use this list, so each access holds its lock; the same
     * age may appear more than once.
     */
    final List<Long> maxAges = new LinkedList<>();

    QueryCache qc = null;
    SchedulingController scheduleController;

    public TableDeleteTask(GatewayContext context, String dsName, String tableName, String tsCol, String indexCol) {
        this.context = context;
        this.dsName = dsName;
        this.tableName = tableName;
        this.tsCol = tsCol;
        this.indexCol = indexCol;
    }

    @Override
    public long getNextExecDelayMillis() {
        synchronized (maxAges) {
            // An empty list gives 0; otherwise the period follows the shortest age, e.g. ages of
            // 2h and 30d give 15 minutes.
            return maxAges.isEmpty() ? 0 : getPeriodForAge(maxAges.get(0));
        }
    }

    public void registerDeleteAge(Long ageMS) {
        synchronized (maxAges) {
            maxAges.add(ageMS);
            Collections.sort(maxAges);
            updateSchedule();
        }
    }

    /**
     * Removes only one matching entry; a true result tells the caller that no ages remain.
     */
    public boolean unregisterDeleteAge(Long ageMS) {
        synchronized (maxAges) {
            maxAges.remove(ageMS);
            updateSchedule();
            return maxAges.isEmpty();
        }
    }

    protected void updateSchedule() {
        if (scheduleController != null)
            scheduleController.requestReschedule(this);
    }

    @Override
    public void setController(SchedulingController controller) {
        this.scheduleController = controller;

        // Ages registered before a controller existed take effect here; with no ages, no
        // reschedule is requested.
        if (controller != null && !maxAges.isEmpty())
            updateSchedule();
    }

    protected QueryCache getQueryCache() throws Exception {
        if (qc == null) {
            Datasource ds = this.context.getDatasourceManager().getDatasource(dsName);
            if (ds == null)
                throw new Exception(String.format("Database connection '%s' does not exist.", dsName));

            // Built once and reused; a missing datasource throws and leaves qc null, so a later
            // call tries again.
            qc = new QueryCache(ds.getTranslator().getColumnQuoteChar());
        }

        return qc;
    }

    protected long getDeleteAge() {
        synchronized (maxAges) {
            return maxAges.isEmpty() ? -1 : maxAges.get(0);
        }
    }

    @Override
    public void run() {
        SRConnection conn = null;

        try {
            long deleteAge = getDeleteAge();

            // An empty list returns -1, so nothing is deleted until an age is registered.
            if (deleteAge > 0) {
                // $col$ marks a column name to be quoted by the query cache
                String deleteQuery = getQueryCache().getQuery("del_query", String.format(
                        "DELETE FROM %s WHERE $%s$<?", tableName, tsCol));

                conn = this.context.getDatasourceManager().getConnection(dsName);

                // The cutoff uses database time, so the gateway clock does not shift which rows
                // are removed; e.g. a time of 12:00 with a 1h age deletes rows before 11:00.
                Timestamp curTime = conn.getCurrentDatabaseTime();
                Timestamp deleteTime = new Timestamp(curTime.getTime() - deleteAge);

                int rows = conn.runPrepUpdate(deleteQuery, deleteTime);

                if (rows > 0)
                    log.debug(String.format("Deleted %d row(s) from table '%s' that were older than '%s'",
                            rows, tableName, deleteTime.toLocalDateTime().format(dateFormat)));
            }
        } catch (Exception e) {
            log.error("Error executing table data delete maintenance task.", e);
        } finally {
            // Runs whether the delete succeeded or failed, including when conn was never opened.
            DBUtilities.close(conn, null);
        }
    }

    protected long getPeriodForAge(long maxAge) {
        // Ages under one hour run every minute, ages under twelve hours every 15 minutes, and
        // longer ages hourly.
        if (maxAge < (60 * 60 * 1000))
            return 60000;
        else if (maxAge < (12 * 60 * 60 * 1000))
            return 15 * 60 * 1000;
        else
            return (60 * 60 * 1000);
    }
}
