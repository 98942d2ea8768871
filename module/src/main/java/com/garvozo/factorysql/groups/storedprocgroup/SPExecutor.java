package com.garvozo.factorysql.groups.storedprocgroup;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.CallableStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the class that does most of the work in a stored procedure group.
 * It takes a bunch of registered {@link SPParameter}s and handles invoking
 * the stored procedure. Basically, it creates a CallableStatement with the
 * specified proc, then sets and retrieves parameters before and after.
 */
public class SPExecutor {
	/*
	 * Parameters are bound either by name or, when the parameter names
	 * parse as integers, by index.
	 */
	private static final int SF_UNDECIDED = -1;
	private static final int SF_USE = 1;
	private static final int SF_DONTUSE = 2;
	
	/**
	 * Keyed by the lower-cased parameter name, so names differing only in case share one entry and
	 * a later add replaces the earlier one.
	 */
	Map<String, SPParameter> params;
	String spName;	
	String queryCache = null;
	SPParameter returnParam = null;
	String logger;
	boolean usingIndex = false;
	/**
	 * Only indexed parameters lower this. It stays at MAX_VALUE when every name is non-numeric,
	 * and it never rises again after a replacement.
	 */
	int lowestIndex = Integer.MAX_VALUE;
	/**
	 * Once execute() sets this to SF_USE or SF_DONTUSE it stays fixed, so parameters added after
	 * the first execution do not change it.
	 */
	int storeForwardMode = SF_UNDECIDED;
	
	public SPExecutor(String procName, String logger, boolean preventSF) {
		params = new HashMap<String, SPParameter>();
		spName = procName;
		this.logger = logger;
		if (preventSF) storeForwardMode = SF_DONTUSE;
	}

	public String getProcName() {
		return spName;
	}
	
	public void setProcName(String value) {
		spName = value;
	}
	
	protected String getQuery() {
		/*
		 * The built query is cached in queryCache until the parameters change.
		 */
		if (queryCache == null) {
			StringBuilder sb = new StringBuilder();
			if (returnParam == null) {
				sb.append("{");	
			} else {
				sb.append("{? = ");
			}			
			sb.append("call ").append(spName);
			sb.append("(");
			// One placeholder per registered parameter. The return value adds its own "? =" in
			// front, e.g. a return plus two parameters gives "{? = call proc(?,?)}".
			for (int i = 0; i < params.size(); i++) {
				if (i > 0) sb.append(",");
				
				sb.append("?");
			}
			sb.append(")}");
						
			// addParameter() clears this, so the placeholder count follows the parameter map.
			queryCache = sb.toString();
		}
		return queryCache;
	}
	
	/**
	 * Sets the special return parameter that forces the evaluation
	 * to not have store & forward.
	 */
	public void setReturnParameter(SPParameter param) {
		returnParam = param;
		// A return value can only be read from a direct call, so store and forward is ruled out
		// for good.
		storeForwardMode = SF_DONTUSE;
	}
	
	/**
	 * Adds an {@link SPParameter} to be handled during evaluation.
	 */
	public void addParameter(SPParameter param) {
		params.put(param.getParamName().toLowerCase(), param);
		// A new or replaced parameter may change the placeholder count.
		queryCache = null;
		
		if (param.hasParamIndex()) {
			// Once set, every parameter is bound by its index rather than its name.
			usingIndex = true;
			if (param.getParameterIndex().intValue() < lowestIndex) {
				lowestIndex = param.getParameterIndex().intValue();
			}
		}
	}
	
	/**
	 * Adds in a parameter via arguments.
	 */
	public void addParameter(String paramName, int jdbcType, ComparisonItem inItem, ComparisonItem outItem) {
		addParameter(new SPParameter(paramName, jdbcType, inItem, outItem));
	}
	
	/**
	 * Gets a registered SPParameter by name.
	 */
	public SPParameter getParameter(String name) {
		if (name == null) {
			return null;
		}
		return params.get(name.toLowerCase());
	}

	public void execute(GroupEvaluationContext context) throws Exception {
		/*
		 * Determines whether or not store and forward is going to be allowed,
		 * then actually executes. 
		 */
		if (storeForwardMode == SF_UNDECIDED) {
			storeForwardMode = SF_USE;
			for (SPParameter param : params.values()) {
				if (param.isOutput()) {
					storeForwardMode = SF_DONTUSE;
				}
			}
		}
		if (storeForwardMode == SF_USE) {
			// Only the input values read now are stored. The call runs later through
			// SPHistoricalData.storeToConnection().
			context.getGatewayContext().getHistoryManager().
				storeHistory(context.getDatasourceName(), getSFRecord());
		} else {	
			executeDirectly(context.openPrimaryConnection());
		}
	}
	
	/**
	 * This is where we're actually going to execute the stored procedure.
	 * The first thing we do is set the parameters, also registering the output
	 * items, then execute.
	 */
	protected void executeDirectly(SRConnection con) throws Exception {
		//Execute function
		CallableStatement stmt = null;
		try {
			stmt = con.prepareCall(getQuery());
			List<SPParameter> outParams = new ArrayList<SPParameter>();
			// Zero-based indexes are shifted to JDBC's 1-based positions. With indexes 0 and 1,
			// they bind at 1 and 2, or at 2 and 3 when a return value takes position 1.
			int paramOffset = lowestIndex == 0 ? 1 : 0;
			
			//configure the return parameter, if we have one
			if (returnParam != null) {
				// The return value is always placeholder 1 because of the "? =" prefix.
				stmt.registerOutParameter(1, returnParam.getDBType());
				paramOffset++;
			}
			
			//register parameters
			for (SPParameter p : params.values()) {
				try {
					// A parameter may be both output and input: it is registered as an output and
					// then also given a value.
					if (p.isOutput()) {
						if (usingIndex) {
							stmt.registerOutParameter(p.getParameterIndex().intValue() + paramOffset, p.getDBType());
						} else {
							stmt.registerOutParameter(p.getParamName(), p.getDBType());
						}
						
						outParams.add(p);
					}
					if (p.isInput()) {
						Object val = p.getInputValue();
						if (val != null && p.getDBType() == Types.TIMESTAMP && 
								val.getClass() != java.sql.Timestamp.class) {
							//Timestamps are a real nuisance and we might need to force them
							val = TypeUtilities.coerce(val, java.sql.Timestamp.class);
						}
						
						if (usingIndex) {
							stmt.setObject(p.getParameterIndex().intValue() + paramOffset, val, p.getDBType());
						} else {
							stmt.setObject(p.getParamName(), val, p.getDBType());
						}
					}
				} catch (Exception e) {
					// Wraps any binding failure with the parameter name so the failing parameter
					// can be found.
					throw new EvaluationException(String.format(
							"Error registering parameter '%s'. Verify that the " +
							"parameter name and type are correct.", p.getParamName()),
							e);
				}
			}
			
			//execute
			stmt.execute();
			
			//read back return value
			if (returnParam != null) {
				returnParam.setOutputValue(
						DBUtilities.getParameterValue(stmt, 1, 
								returnParam.getDBType()));
			}
			
			//read back output parameters
			for (SPParameter p : outParams) {
				Object val;
				if (usingIndex) {
					val = DBUtilities.getParameterValue(stmt, 
							p.getParameterIndex().intValue() + paramOffset, 
							p.getDBType());
				} else {
					val = DBUtilities.getParameterValue(stmt, p.getParamName(), 
							p.getDBType());
				}
				p.setOutputValue(val);
			}
		} finally {
			// Closes the connection as well as the statement, since execute() opened it just for
			// this call.
			DBUtilities.close(con, stmt);
		}
	}
	
	/**
	 * Get the package we're going to store into the sr log.
	 */
	protected SPHistoricalData getSFRecord() {
		// Input values are read at this moment. getInputValue() returns null for parameters
		// without an input item.
		SPHistoricalData ret = new SPHistoricalData(spName, logger);
		for (SPParameter p : params.values()) {
			ret.addParameter(
					usingIndex ? p.getParameterIndex() : p.getParamName(),
					p.getInputValue(),
					p.getDBType());
		}
		
		return ret;
	}
	
}
