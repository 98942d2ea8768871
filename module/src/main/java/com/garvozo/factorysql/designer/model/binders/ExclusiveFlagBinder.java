package com.garvozo.factorysql.designer.model.binders;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

/**
 * Specialized version of the Flag Binder which allows for possibly mutually
 * exclusive other bits to be cleared if necessary. 
 *
 */
public class ExclusiveFlagBinder extends FlagBinder {

	int exclusiveFlags[];  

	public ExclusiveFlagBinder(ConfigController owner, WellKnownMetaProperty<Integer> valueProperty, int flag, int otherFlags[]) {
		super(owner, valueProperty, flag);
		exclusiveFlags = otherFlags;
	}

	/*
	 * @see com.garvozo.factorysql.designer.model.binders.FlagBinder.setFlagValue()
	 */
	@Override
	protected void setFlagValue(Boolean value) {
		// Only setting true clears the other bits. Setting false leaves them as they are.
		if (exclusiveFlags != null && value) {
			for (int i = 0; i < exclusiveFlags.length; i++) {
				// This changes only the cached flags. FlagBinder.setBoundValue writes the whole
				// value back afterwards.
				getFlagHolder().setFlag(exclusiveFlags[i], false);
			}
		}
		super.setFlagValue(value);
	}

	@Override
	public Boolean getBoundValue() {
		/* 
		 * True when the flag is 0 or the requested bit is set, but only as long as
		 * none of the exclusive bits is also set.
		 */
		boolean ret = getFlag() == 0 || getFlagHolder().hasFlag(getFlag());

		// A flag of 0 counts as true unless one of the exclusive bits is set.
		if (ret && exclusiveFlags != null) {
			for (int f : exclusiveFlags) {
				if (getFlagHolder().hasFlag(f)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}
}
