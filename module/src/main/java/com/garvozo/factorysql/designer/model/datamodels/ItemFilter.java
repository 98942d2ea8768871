package com.garvozo.factorysql.designer.model.datamodels;

import java.beans.PropertyChangeListener;

public interface ItemFilter<T> {

	/**
	 * Returns if the given value should be presented to the enduser
	 * @param value
	 * @return true if the value should be presented to the enduser
	 */
	boolean isItemApplicable(T value);
	
	/**
	 * Listeners are told when the filter criteria change so views can apply the filter again.
	 */
	void addFilterChangeListener(PropertyChangeListener listener);
	
	void removeFilterChangeListener(PropertyChangeListener listener);
	
}
