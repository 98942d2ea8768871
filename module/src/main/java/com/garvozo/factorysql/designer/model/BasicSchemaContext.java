/*
 * Keeps the table names and the selected table's metadata for one data source, fetched on a
 * background RefreshJob thread and handed back on the Swing event thread through EdtUpdate.
 * setDatasource, setTable and setTableType record a request and zero lastUpdate when a value
 * changes, and refresh starts a job only if the type is not None, both names are non-null and the
 * time buffer has passed. At most one job runs at a time; a request made while one runs is held in
 * nextJob, and listeners of "columns" and "table_list" are notified when results are stored.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.db.schema.DatasourceMetaProvider;
import com.garvozo.ignition.common.db.schema.Table;
import com.garvozo.ignition.common.db.schema.TableType;
import com.garvozo.ignition.designer.db.DesignerDatasourceMetaProviderImpl;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class provides a central list of available tables on a given data source connection,
 * and a list of columns currently available for the selected table on the table.
 * <p>
 * The List of table names, and the Table object are buffered by a small time delay (1000ms by default)
 * so that minor changes to the tableName or data source don't result in new datasource queries.
 */
public class BasicSchemaContext implements SchemaContext {

    private static int REFRESH_BUFFER = 1000;

    private PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

    private TableType tableType;

    private List<String> currentTableList;
    private Table currentTableInfo;
    private String lastDatasource;
    private String lastTable;
    private long lastUpdate = 0;
    private Logger log;


    /**
     * Both job fields are read and written from refresh and from refreshFinished; nextJob keeps
     * only the most recent pending request.
     */
    private RefreshJob currentJob = null;
    private RefreshJob nextJob = null;

    DatasourceMetaProvider metaProvider = new DesignerDatasourceMetaProviderImpl();

    public BasicSchemaContext() {
        this.tableType = TableType.None;
        log = LogManager.getLogger("sqlbridge.TransactionGroups.Model.BasicSchemaContext");
    }

    protected Logger getLogger() {
        return log;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        propSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        propSupport.removePropertyChangeListener(property, listener);
    }

    /**
     * Old and new values always differ, so PropertyChangeSupport delivers every call even though
     * no real values are passed.
     */
    protected void firePropertyChange(String property) {
        propSupport.firePropertyChange(property, false, true);
    }

    /**
     * A null or empty source clears the list without touching lastUpdate; a different non-empty
     * source clears the list and zeroes lastUpdate so the next refresh is not buffered.
     */
    protected void setDatasource(String ds, boolean doRefresh) {
        if (ds == null || "".equals(ds)) {
            setCurrentTableList(null);
        } else {
            if (!TypeUtilities.equals(lastDatasource, ds)) {
                lastUpdate = 0;
                setCurrentTableList(null);
            }
        }

        lastDatasource = ds;
        if (doRefresh) {
            refresh();
        }
    }

    public void setTable(String table, boolean doRefresh) {
        if (table == null || "".equals(table)) {
            setCurrentTableInfo(null);
        } else {
            if (!TypeUtilities.equals(lastTable, table)) {
                lastUpdate = 0;
                setCurrentTableInfo(null);
            }
        }

        lastTable = table;
        if (doRefresh) {
            refresh();
        }
    }

    protected void setCurrentTableInfo(Table info) {
        this.currentTableInfo = info;
        firePropertyChange("columns");
    }

    protected void setCurrentTableList(List<String> tables) {
        this.currentTableList = tables;
        firePropertyChange("table_list");
    }

    public void setTableType(TableType type, boolean doRefresh) {
        if (this.tableType != type) {
            lastUpdate = 0;
            this.tableType = type;
        }
        if (doRefresh) {
            refresh();
        }
    }

    /**
     * Example: a call at 5000 ms stores lastUpdate 5000 and starts or queues a job; a call at 5600
     * ms is dropped because 600 is not over 1000, unless a setter changed a value in between and
     * reset lastUpdate to 0. lastUpdate is stored before the null check, so a call with a null
     * table or data source still uses up the buffer window.
     */
    public void refresh() {
        if (tableType != TableType.None) {
            if (System.currentTimeMillis() - lastUpdate > REFRESH_BUFFER) {
                lastUpdate = System.currentTimeMillis();
                if (lastTable != null && lastDatasource != null) {
                    RefreshJob job = new RefreshJob(lastDatasource, lastTable, tableType);
                    if (currentJob == null) {
                        currentJob = job;
                        currentJob.start();
                    } else {
                        nextJob = job;
                    }
                }
            }
        }
    }


    /**
     * Runs on the event thread; results from a job that is no longer current are ignored. If a
     * newer request is waiting, this job's results are discarded and the waiting job starts, so
     * listeners only see data from the latest request.
     */
    protected void refreshFinished(RefreshJob job, Table table, List<String> tableList) {
        if (currentJob != null && currentJob == job) {
            if (nextJob == null) {
                currentJob = null;
                log.debug(String.format("Refreshed table information in %d ms", System.currentTimeMillis() - job.startTime()));
                setCurrentTableInfo(table);
                setCurrentTableList(tableList);
            } else {
                currentJob = nextJob;
                nextJob = null;
                currentJob.start();
            }
        }
    }

    public List<String> getTables() {
        return currentTableList;
    }

    public Table getTableInfo() {
        return currentTableInfo;
    }


    /**
     * Carries a job's results to refreshFinished on the Swing event thread.
     */
    protected class EdtUpdate implements Runnable {
        RefreshJob job;
        Table table;
        List<String> tableNames;

        public EdtUpdate(RefreshJob j, Table t, List<String> names) {
            this.job = j;
            this.table = t;
            this.tableNames = names;
        }

        public void run() {
            refreshFinished(job, table, tableNames);
        }
    }

    protected class RefreshJob extends Thread {
        private String ds;
        private String table;
        private TableType tType;

        private long startTime = 0;

        public RefreshJob(String dataSource, String table, TableType type) {
            this.ds = dataSource;
            this.table = table;
            this.tType = type;
        }

        public String getDataSource() {
            return ds;
        }

        public String getTable() {
            return table;
        }

        public TableType getTableType() {
            return tType;
        }

        public long startTime() {
            return startTime;
        }

        @Override
        public void run() {
            // Each stays null if its lookup throws or is skipped by an earlier failure, and the
            // finally block still posts them, so listeners receive nulls and currentJob is
            // released for later refreshes.
            Table tableRes = null;
            List<String> tableList = null;
            startTime = System.currentTimeMillis();
            try {
                getLogger().trace(String.format("Starting refresh of table meta information for table '%s' on data connection '%s'", table, ds));
                tableRes = metaProvider.getTableInfo(ds, table, tType);
                tableList = metaProvider.getTables(ds, tType);
            } catch (Exception e) {
                getLogger().error(String.format("Error refreshing table info for datasource: '%s', table: '%s'. Cause: %s", ds, table, e.getMessage()));
            } finally {
                EventQueue.invokeLater(new EdtUpdate(this, tableRes, tableList));
            }
        }
    }
}
