package com.garvozo.factorysql.groups.storedprocgroup;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.history.DatasourceData;
import com.garvozo.ignition.gateway.history.HistoryFlavor;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the actual object we store to the History log. It recreates the 
 * query call, binds the parameters, and then execute to the datasource.
 * Parameters may be either named or indexed.
 */
public class SPHistoricalData implements DatasourceData {
	private static final long serialVersionUID = 1L;
	
	private String loggerName;
	private String procName;
	
	/*
	 * Parameters in the order they were added.
	 */
	private List<Parameter> params = new ArrayList<Parameter>();
	
	public SPHistoricalData(String procName, String logger) {
		this();
		this.procName = procName;
		this.loggerName = logger;
	}

	public SPHistoricalData() {
		
	}

	/**
	 * The id should be an Integer for index binding or a String for name binding.
	 * storeToConnection() casts it to one of the two.
	 */
	public void addParameter(Object id, Object value, int jdbcType) {
		params.add(new Parameter(id, value, jdbcType));
	}
	
	public HistoryFlavor getFlavor() {
		return DatasourceData.FLAVOR;
	}

	public int getDataCount() {
		// Each record is a single procedure call.
		return 1;
	}

	public String getLoggerName() {
		return loggerName;
	}

	/**
	 * Lower-cased procedure name with parameter ids in the order they were added, e.g. proc "Log"
	 * with ids "A" and "b" gives "log{a,b}".
	 */
	public String getSignature() {		
		StringBuilder ret = new StringBuilder();
		ret.append(procName).append("{");
		
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) ret.append(",");
			ret.append(TypeUtilities.toString(params.get(i).getId()));
		}
		
		ret.append("}");
		
		return ret.toString().toLowerCase();
	}

	//mirrors SPExecutor.getQuery(), without a return parameter.
	protected String getQuery() {
		StringBuilder sb = new StringBuilder();	
		sb.append("{");
		sb.append("call ").append(procName);
		sb.append("(");
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) sb.append(",");
			
			sb.append("?");
		}
		sb.append(")}");
					
		return sb.toString();
	}
	
	@Override
	public void storeToConnection(SRConnection conn) throws Exception {
		CallableStatement stmt = null;
		try {
			stmt = conn.prepareCall(getQuery());
			
			// Only whether some index is 0 matters here: if so, every index is shifted by one to a
			// 1-based JDBC position, otherwise indexes are used as given.
			int lowestIndex = 1;
			for (Parameter p : params) {
				// The cast holds because isIndexId() guarantees an Integer id.
				if (p.isIndexId() && ((Integer)p.getId()).intValue() == 0) {
					lowestIndex = 0;
					break;
				}
			}
			
			int paramOffset = lowestIndex == 0 ? 1 : 0;
			
			for (Parameter p : params) {
				Object val = p.getValue();
				if (val != null && p.getDBType() == Types.TIMESTAMP 
						&& val.getClass() != java.sql.Timestamp.class) { 
					//sql timestamps sometimes fail if we don't coerce them
					val = TypeUtilities.coerce(val, java.sql.Timestamp.class);
				}
				if (p.isIndexId()) {
					stmt.setObject(((Integer)p.getId()).intValue() + paramOffset, val, p.getDBType());
				} else {
					stmt.setObject(((String)p.getId()), val, p.getDBType());
				}
			}
			
			stmt.execute();
		} finally {
			// Only the statement is closed. The connection is passed in by the caller and left
			// open here.
			DBUtilities.close(stmt);
		}
	}
	
	/**
	 * Storage class for the parameter. It can cope with both
	 * named and indexed parameters and hold their values.
	 */
	public static class Parameter implements Serializable {
		private int jdbcType;
		private Object id;
		private Object value;
		
		public Parameter(Object id, Object value, int jdbcType) {
			this.id = id;
			this.value = value;
			this.jdbcType = jdbcType;
		}
		
		public boolean isIndexId() {
			return id instanceof Integer;
		}
		
		public Object getId() {
			return id;
		}
		
		public Object getValue() {
			return value;
		}
		
		public int getDBType() {
			return jdbcType;
		}
		
	}
	
}
