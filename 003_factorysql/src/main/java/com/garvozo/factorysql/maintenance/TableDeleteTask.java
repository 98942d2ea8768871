/*
 * Deletes old rows from one database table, using a timestamp column to find them and an index
 * column to remove them. Callers register one or more maximum ages, and the list stays sorted so
 * the shortest age sets both the delete cutoff and the run period. Each registration change asks
 * the scheduling controller, once one is set, to reschedule. run() reads the current shortest age
 * under the same lock.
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class TableDeleteTask implements MaintenanceTask, SelfSchedulingRunnable {
	private static final String LOGGER_NAME = "sqlbridge.Maintenance.TableDeleteTask";
	
	final GatewayContext context;
	final String dsName;
	final String tableName;
	final String tsCol;
	final String indexCol;
	/**
	 * Sorted ascending, so element 0 is the shortest age; duplicates are kept, so two
	 * registrations of one age need two removals.
	 */
	final List<Long> maxAges = new LinkedList<Long>();
	
	QueryCache qc = null;
	SchedulingController scheduleController;
	
	
	public TableDeleteTask(GatewayContext context, String dsName, String tableName, String tsCol, String indexCol) {
		this.context = context;
		this.dsName = dsName;
		this.tableName = tableName;
		this.tsCol = tsCol;
		this.indexCol = indexCol;
	}

	
	/**
	 * With no ages the delay is 0; otherwise the period follows the shortest age, e.g. ages of 2h
	 * and 24h give 15 minutes.
	 */
	@Override
	public long getNextExecDelayMillis() {
		synchronized(maxAges) {
			return maxAges.size() > 0 ? getPeriodForAge(maxAges.get(0)) : 0;
		}
	}

	
	public void registerDeleteAge(Long ageMS) {
		synchronized(maxAges) {
			maxAges.add(ageMS);
			Collections.sort(maxAges);
			updateSchedule();
		}
	}
	
	
	public boolean unregisterDeleteAge(Long ageMS) {
		synchronized(maxAges) {
			maxAges.remove(ageMS);
			updateSchedule();
			// remove takes out one matching entry; true once the list is empty lets the owner drop
			// the whole task.
			return maxAges.size() == 0;
		}
	}
	
	
	protected void updateSchedule() {
		if (scheduleController != null) {
			scheduleController.requestReschedule(this);
		}
	}
	
	
	public void setController(SchedulingController controller) {
		scheduleController = controller;
		if (controller != null && maxAges.size() > 0) {
			updateSchedule();
		}
	}

	
	protected QueryCache getQueryCache() throws Exception {
		// Built on first use from the named datasource's column quote character; a missing
		// datasource throws, run() logs it, and qc stays null so a later run retries.
		if (qc == null) {
			Datasource ds = this.context.getDatasourceManager().getDatasource(dsName);
			if (ds == null) {
				throw new Exception(String.format("Database connection '%s' does not exist.", dsName));
			}
			qc = new QueryCache(ds.getTranslator().getColumnQuoteChar());
		}
		return qc;
	}
	
	
	protected long getDeleteAge() {
		synchronized(maxAges) {
			return maxAges.size() > 0 ? maxAges.get(0) : -1;
		}
	}
	
	
	@Override
	public void run() {
		SRConnection conn = null;
		try {
			long deleteAge = getDeleteAge();
			// An empty list (-1) or a zero age skips all work.
			if (deleteAge > 0) {
				// Finds the largest index value whose timestamp is older than the cutoff, then
				// deletes every row with an index at or below it.
				String ndxQuery = getQueryCache().getQuery("sel_ndx", String.format("SELECT max($%s$) FROM %s WHERE $%s$<?", indexCol, tableName, tsCol));
				String deleteQuery = getQueryCache().getQuery("del_query", String.format("DELETE FROM %s WHERE $%s$<=?", tableName, indexCol));
				
				conn = this.context.getDatasourceManager().getConnection(dsName);
				// The cutoff uses the database clock; e.g. database time 12:00 with an age of
				// 3,600,000 ms gives a cutoff of 11:00.
				Timestamp curTime = conn.getCurrentDatabaseTime();
				Timestamp deleteTime = new Timestamp(curTime.getTime() - deleteAge);
				
				Object ndx = conn.runScalarPrepQuery(ndxQuery, deleteTime);
				// A null max means no row is older than the cutoff, so no delete runs.
				if (ndx != null) {
					conn.runPrepUpdate(deleteQuery, ndx);
				}
			}
		}
		catch(Exception ex) {
			Logger logger = LogManager.getLogger(LOGGER_NAME);
			logger.error("Error executing table data delete maintenance task.", ex);
		}
		finally {
			DBUtilities.close(conn, null);
		}
	}
	
	
	protected long getPeriodForAge(long maxAge) {
		// Upper bounds are exclusive: exactly 3,600,000 ms falls in the 15-minute band, and
		// exactly 12 hours in the hourly band.
		if (maxAge < 60 * 60 * 1000L) // < 1 hr
			return (long)(1 * 60 * 1000L);			// delete every 1 min
		else if (maxAge < 12 * 60 * 60 * 1000L) // 1h -> 12h
			return 15 * 60 * 1000L;					// delete every 15 mins
		else
			return 60 * 60 * 1000L;					// delete every 60 mins
	}
}
