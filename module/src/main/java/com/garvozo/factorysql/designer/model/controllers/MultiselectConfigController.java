/*
 * Wraps a multi-selection config object with DelayedCommitConfigWrapper and always reports itself
 * as an intersection, whatever the wrapped object contains.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.factorysql.designer.model.config.multiselect.MultiselectConfigObject;

public class MultiselectConfigController extends DelayedCommitConfigWrapper<MultiselectConfigObject> {
	
	
	public MultiselectConfigController(MultiselectConfigObject target) {
		super(target);
	}

	@Override
	public boolean isIntersection() {
		return true;
	}

}
