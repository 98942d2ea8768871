/*
 * Wraps another evaluation item and turns its readings into a running counter: an hour meter adds
 * elapsed time on every cycle the source is hot, an event meter adds one each time the source
 * becomes hot. preEvaluate evaluates the core item, checks an optional reset trigger and then
 * clears, holds or advances internalVal, and setCurrentValue coerces the result to the configured
 * type. armed remembers that the previous cycle was cold or reset, and lastEval timestamps each
 * cycle so hour-meter increments cover the time between cycles. Writes replace the counter
 * directly.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.triggers.Trigger;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.util.TimeUnits;

public class SpecialModeEvaluationItem extends AbstractEvaluationItem {
	/**
	 * Wrapped source item; name, tag path, evaluated state, initialization and reset are delegated
	 * to it.
	 */
	private final EvaluationItem coreItem;
	
	private final ItemExecutionFlags itemFlags;
	/**
	 * Unit for hour-meter increments; a null argument in the constructor falls back to seconds.
	 */
	private TimeUnits hmUnits = TimeUnits.SEC;
	private final DataType type;
	
	/**
	 * Set on a cold or reset cycle so that the next hot cycle counts one event.
	 */
	private boolean armed = false;
	/**
	 * Time of the previous preEvaluate, updated even when the item was already evaluated.
	 */
	private long lastEval = 0;
	private final Trigger resetTrigger;
		
	/**
	 * Unrounded counter, kept as a double so fractional time keeps accumulating even when the
	 * published type is an integer.
	 */
	private volatile double internalVal = 0;
	
	public SpecialModeEvaluationItem(EvaluationItem source,
			DataType type,
			ItemExecutionFlags itemFlags,
			TimeUnits hourMeterUnit,
			Trigger resetTrigger) {
		super(source.getName());
		coreItem = source;
		this.itemFlags = itemFlags;
		this.type = type;
		this.resetTrigger = resetTrigger;

		lastEval = System.currentTimeMillis();
		hmUnits = hourMeterUnit == null ? TimeUnits.SEC : hourMeterUnit;

		// The counter starts at zero with Bad_Stale quality until a good source reading sets Good
		// or changes it.
		setCurrentValue(new BasicQualifiedValue(internalVal,QualityCode.Bad_Stale));
	}
	
	public String getName() {
		return coreItem.getName();
	}
	public TagPath getItemTagPath() {
		return coreItem.getItemTagPath();
	}
	public DataType getDataType() {
		return type;
	}
	
	// flag bits: 1 = hour meter, 2 = event meter, 4 = retentive, 8 = on zero
	protected boolean isHourMeter()  {
		return itemFlags.hasFlag(ItemExecutionFlags.FLAG_HOURMETER);
	}
	
	protected boolean isEventMeter()  {
		return itemFlags.hasFlag(ItemExecutionFlags.FLAG_EVENTMETER);
	}
	
	protected boolean isRetentive()  {
		// Any item that is not an hour meter counts as retentive; an hour meter is retentive only
		// with the retentive flag. A retentive item holds its count on a cold reading instead of
		// zeroing it.
		return (!isHourMeter() || itemFlags.hasFlag(ItemExecutionFlags.FLAG_RETENTIVE));
	}
	
	
	protected boolean isOnZero()  {
		return itemFlags.hasFlag(ItemExecutionFlags.FLAG_ON_ZERO);
	}	
	
	public EvaluationItem getCoreItem() {
		return coreItem;
	}
	
	
	
	@Override
	public boolean isEvaluated() {
		return coreItem.isEvaluated();
	}
	
	
	public void initialize(boolean preTrig) {
		coreItem.initialize(preTrig);
		if(resetTrigger!=null) {
			resetTrigger.startup();
		}
		
	}
	public void unInitialize() {
		coreItem.unInitialize();
		if(resetTrigger!=null) {
			resetTrigger.shutdown();
		}
	}
	
	@Override
	protected void setCurrentValue(QualifiedValue val)  {
		
		if(val!=null) {
			// Every stored value passes through here and is coerced to the configured type's Java
			// class.
			Object v = TypeUtilities.coerce(val.getValue(), type.getJavaType());
			val = new BasicQualifiedValue(v,val.getQuality(),val.getTimestamp());
		}
		super.setCurrentValue(val);
	}
	
	protected void updateInternalValue(double value) {
		internalVal = value;
		// Example: with an integer type, internalVal 3.7 is published as 3, while 3.7 is kept for
		// further accumulation.
		double toSet = internalVal;
		if(type.isNumeric() && !type.isFloatingPoint()) {
			toSet = Math.floor(toSet);
		}
		setCurrentValue(new BasicQualifiedValue(toSet));
	}
	
	@Override
	public void preEvaluate(GroupEvaluationContext context) {
		// The core item and counter are only worked on once per cycle, but lastEval is updated
		// below in either case.
		if(!isEvaluated()) {
			QualifiedValue val = null;
			coreItem.preEvaluate(context);
			val = coreItem.getValue();
			if(val!=null && val.getQuality().isGood()) {
				try {
					// A value that cannot be coerced throws ClassCastException, which is reported
					// below as a type-conversion quality with the count unchanged.
					Double dVal = TypeUtilities.coerce(val.getValue(), Double.class);
					boolean resetActive = resetTrigger!=null && resetTrigger.evaluate(context);
					// The reading is rounded before the hot test, so 0.4 counts as zero and 0.6 as
					// nonzero.
					if(resetActive || !isValueHot(Math.round(dVal))) {
						// A cold reading on a retentive item keeps the count and only restores
						// Good quality; a reset, or a cold reading on a non-retentive item, sets
						// the count to zero.
						if(!resetActive && isRetentive()) {
							if(!getValue().getQuality().isGood()) {
								updateCurrentQuality(QualityCode.Good);
							}
						} else {
							updateInternalValue(0);
						}
						armed = true;
					} else {
						// An event meter adds one only on the first hot cycle after being armed;
						// an hour meter adds the elapsed time on every hot cycle.
						if((isEventMeter() && armed) || isHourMeter()) {
							updateInternalValue(internalVal+ getValueIncrement()); 
						}
						armed = false;
					}
				} catch (ClassCastException e) {
					updateCurrentQuality(QualityCode.Error_TypeConversion.derive(e.getMessage()));
				} 
			} else {
				// A null or non-good source reading leaves the count as it is but marks it
				// Uncertain.
				updateCurrentQuality(QualityCode.Uncertain);
			}
		}
		lastEval = System.currentTimeMillis();

	}
	
	private boolean isValueHot(long val) {
		// With the on-zero flag, 0 is hot and 5 is cold; without it, 5 is hot and 0 is cold.
		return ((val==0 && isOnZero()) || val != 0 && !isOnZero());
	}
	
	private Double getValueIncrement() {
		if(isEventMeter()) {
			return 1d;
		}
		// Milliseconds since the previous cycle, converted to hmUnits.
		return TimeUnits.fromMillis(System.currentTimeMillis() - lastEval, hmUnits);
	}
	
	protected void updateCurrentQuality(QualityCode quality) {
		// Keeps the current count and changes only the quality.
		setCurrentValue(new BasicQualifiedValue(internalVal,quality));
	}


	
	@Override
	public void postEvaluate(GroupEvaluationContext context) {
		// Pending writes are applied after evaluation, so a written value replaces the count that
		// preEvaluate computed this cycle.
		if(hasWritePending()) {
			writeValue(getPendingWriteValue());
		}
	}
	
	@Override
	public void writeValue(QualifiedValue value) {
		// Null or non-good values are ignored and the count stays unchanged.
		if (value != null && value.getQuality().isGood()) {
			Double dVal = TypeUtilities.toDouble(value.getValue());
			updateInternalValue(dVal);
		}
	}
	
	@Override
	public QualityCode writeImmediate(Object value) {
		if(value !=null ) {
			try {
				// Conversion failures are returned as an Error_TypeConversion quality rather than
				// thrown.
				Double dVal = TypeUtilities.toDouble(value);
				updateInternalValue(dVal);
			} catch (Exception e) {
				return QualityCode.Error_TypeConversion.derive(e.getMessage());
			}
			return QualityCode.Good;
		} else {
			return QualityCode.Error_TypeConversion.derive("Item cannot accept null values");
		}
	}
	
	@Override
	public void resetEvaluation() {
		super.resetEvaluation();
		// Both are reset together because isEvaluated reports the core item's state.
		coreItem.resetEvaluation();
	}

	@Override
	public boolean isWritable() {
		return true;
	}
}
