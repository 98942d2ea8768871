/*
 * Decides whether an ItemConfig is shown, using three optional tests: a type-key set used to
 * include or exclude, the run-always flag, and a regular expression on the name. Each test is off
 * until its setter is called, and the setters return this so calls can be chained.
 * isItemApplicable returns false at the first active test that fails. Listeners get events through
 * a PropertyChangeSupport; of the setters, setNameFilter is the one that fires.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.ignition.common.TypeUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GeneralItemConfigFilter implements
		ItemFilter<ItemConfig> {

	public static final String PROP_NAMEFILTER = "namefilter";

	/**
	 * Created on the first addFilterChangeListener call; until then, removing a listener and
	 * firing an event do nothing.
	 */
	PropertyChangeSupport propSupport;

	boolean filterItemType = false;
	Set<String> types;
	boolean exclude = false;
	boolean filterRunAlways = false;
	boolean onlyRunAlways = false;
	boolean filterName = false;
	boolean nameExclude = false;
	Pattern namePattern;


	@Override
	public void addFilterChangeListener(PropertyChangeListener listener) {
		if (propSupport == null)
			propSupport = new PropertyChangeSupport(this);
		propSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removeFilterChangeListener(PropertyChangeListener listener) {
		if (propSupport != null)
			propSupport.removePropertyChangeListener(listener);
	}

	protected void fireFilterChangedEvent() {
		// The old and new values differ (false, true), so PropertyChangeSupport does not drop the
		// event as a no-change.
		if (propSupport != null)
			propSupport.firePropertyChange(null, false, true);
	}
	
	public GeneralItemConfigFilter setTypeKeyFilter(Collection<String> allowedTypeKeys) {
		return setTypeKeyFilter(allowedTypeKeys, false);
	}
	
	public GeneralItemConfigFilter setTypeKeyFilter(Collection<String> typeKeys, boolean exclusionary) {
		// The keys are copied into a new HashSet, so later changes to the caller's collection
		// don't alter the filter; a null collection throws here.
		types = new HashSet<String>(typeKeys);
		exclude = exclusionary;
		filterItemType = true;
		return this;
	}
	
	public GeneralItemConfigFilter setRunAlwaysFilter(boolean onlyRunAlways) {
		this.onlyRunAlways = onlyRunAlways;
		filterRunAlways = true;
		return this;
	}

	public GeneralItemConfigFilter setNameFilter(String pattern, boolean exclusionary) {
		if (!TypeUtilities.equalsIgnoreCase(pattern, namePattern)) {
			// The pattern is compiled case-insensitively, so "tank.*" matches "Tank1"; a null
			// pattern leaves filterName set, but the check in isItemApplicable is then skipped.
			namePattern = pattern == null ? null : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			filterName = true;
			nameExclude = exclusionary;
			fireFilterChangedEvent();
		}
		return this;
	}
	
	@Override
	public boolean isItemApplicable(ItemConfig value) {
		if (filterItemType) {
			// Inclusive mode rejects a type that is not in the set; exclusive mode rejects a type
			// that is. Example: types {"a"}, inclusive, item type "b" gives false.
			if (!exclude && (types == null || !types.contains(value.getTypeKey())) ||
				exclude && types != null && types.contains(value.getTypeKey()))
				return false;
		}
		if (filterRunAlways) {
			// Only "grouptag_action" items read RUN_ALWAYS, and every other type counts as
			// run-always; so onlyRunAlways=false keeps only grouptag_action items whose RUN_ALWAYS
			// is false.
			boolean isRunAlways = !"grouptag_action".equals(value.getTypeKey())?true
					:value.getPropertyValue(CommonItemProperties.RUN_ALWAYS);
			if (onlyRunAlways != isRunAlways)
				return false;
		}
		
		if (filterName && namePattern != null) {
			// Exclusive mode rejects a matching name, inclusive mode a name that doesn't match.
			if (namePattern.matcher(value.getName()).matches() == nameExclude) return false;
		}
		
		return true;
	}

}
