package com.garvozo.factorysql.groups.storedprocgroup;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A storage class for a parameters that correspond to items
 * in the stored procedure. Binds either input or output. 
 *
 */

public class SPParameter implements ComparisonItemConnector {
	private String paramName;

	/*
	 * If the name can be parsed as an integer, we use that as our index.
	 * Otherwise it's not an indexed parameter and the index stays -1.
	 */
	private Integer paramIndex = -1;
	
	private int jdbcType = Types.VARCHAR;
	
	private ComparisonItem inItem;
	private List<ComparisonItem> outItems;
	private boolean useNullOnBadQual = false;
	
	private Class<?> javaType;
	private boolean coerce = false; 
	
	/**
	 * Stays stale until the first input read or output write.
	 */
	private QualifiedValue lastVal = QualifiedValue.STALE.derive();
	
	public SPParameter(String paramName, int jdbcType) {
		this.paramName = paramName;
		
		try {
			// "0" and "3" become indexes; "qty" throws and falls back to -1.
			paramIndex = Integer.parseInt(paramName);
		} catch (Exception ex) {
			paramIndex = -1;
		}
		
		this.jdbcType = jdbcType;
		outItems = new ArrayList<ComparisonItem>();
	}
	
	/*
	 * Output values are coerced to javaType when coerce is set.
	 */
	public SPParameter(String paramName, int jdbcType, Class<?> javaType, boolean coerce) {
		this(paramName, jdbcType);
		this.javaType = javaType;
		this.coerce = coerce;
	}
	
	public SPParameter(String paramName, int jdbcType, ComparisonItem inItem, ComparisonItem outItem) {
		this(paramName, jdbcType);
		this.inItem = inItem;
		this.outItems.add(outItem);
	}
	
	public boolean isUseNullOnBadQual() {
		return useNullOnBadQual;
	}

	public void setUseNullOnBadQual(boolean value) {
		useNullOnBadQual = value;
	}
	
	public String getParamName() {
		return paramName;
	}
	
	public void setParamName(String value) {
		paramName = value;
	}
	
	public boolean hasParamIndex() {
		return paramIndex.intValue() >= 0;
	}
	
	/**
	 * @return The parameter index of the stored procedure parameter, if
	 * this thing is an indexed parameter. Not intended to be used if {@link #hasParamIndex()}
	 * returns <code>false</code>.
	 */
	public Integer getParameterIndex() {
		return paramIndex;
	}
	
	public int getDBType() {
		return jdbcType;
	}
	
	public ComparisonItem getInputItem() {
		return inItem;
	}
	
	public void setInputItem(ComparisonItem value) {
		inItem = value;
	}
	
	public void addOutputItem(ComparisonItem value) {
		outItems.add(value);
	}
	
	public boolean isInput() {
		return inItem != null;
	}
	
	public boolean isOutput() {
		return outItems.size() > 0;
	}
	
	public Object getInputValue() {
		// When the input quality is bad and useNullOnBadQual is set, null is sent and lastVal
		// keeps its previous value.
		if (inItem == null || (useNullOnBadQual && !inItem.getValue().getQuality().isGood())) {
			return null;
		}
		QualifiedValue qv = inItem.getValue();
		lastVal = qv;
		return qv.getValue();
	}
	
	public void setOutputValue(Object value) {
		// The two-argument constructor leaves coerce false, so javaType is only needed when coerce
		// is set.
		if (coerce) {
			value = TypeUtilities.coerce(value, javaType);
		}
		// Every output item receives the same value, and lastVal follows it.
		QualifiedValue qv = new BasicQualifiedValue(value);
		lastVal = qv;
		for (ComparisonItem itm : outItems) {
			itm.writeValue(qv);
		}
	}

	@Override
	public void executeComparison() throws Exception {
		
	}

	@Override
	public QualifiedValue getMutualValue() {
		return lastVal;
	}
}
