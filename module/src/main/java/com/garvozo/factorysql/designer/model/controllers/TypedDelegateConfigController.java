/*
 * Narrows DelegateConfigController so that forwarding and event relaying happen only while the
 * parent's type key equals the given key, compared with TypeUtilities.equals.
 */
package com.garvozo.factorysql.designer.model.controllers;

import com.garvozo.ignition.common.TypeUtilities;

public class TypedDelegateConfigController extends DelegateConfigController {
	protected String typeKey;
	
	public TypedDelegateConfigController(GroupConfigController parent, String typeKey) {
		super(parent);
		this.typeKey = typeKey;
		setParent(parent);
	}
	
	@Override
	protected boolean isTargetValid() {
		return super.isTargetValid() && TypeUtilities.equals(parent.getTypeKey(), typeKey);
	}
	


}
