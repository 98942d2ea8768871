package com.garvozo.factorysql.groups;

import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * 
 *
 * Used to allow special groups to provide an array of live values
 *
 */
public interface LiveValueSource {
	
	/**
	 * 
	 * @param isExtended whether the extended set of values is requested
	 */
	public QualifiedValue[] getLiveValues(boolean isExtended);	
}
