package com.garvozo.factorysql.evaluation.triggers;

import com.google.common.collect.Sets;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.sqltags.model.WriteFailureException;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Compares the value at sourcePath against an active and an inactive condition. Readings that
 * match neither keep the previous state.
 */
public class ValueTrigger implements Trigger {

    //region Instance Variables

    TagPath sourcePath;

    private TriggerComparisonEnum activeCompareCode;
    private TriggerComparisonEnum inactiveCompareCode;

    private TriggerMode mode;
    private double activeValue;
    private double inactiveValue;
    /**
     * Stays null until setMode picks a zero mode or setResetValue is called. acknowledge writes it
     * as it stands.
     */
    private Double resetValue;

    private boolean oneShot;

    // Is writing of the resetValue enabled?
    private boolean reset;

    // Last latch value
    private boolean prevEval = false;
    /**
     * What isActive reports. Only a good-quality evaluate sets it, and acknowledge clears it.
     */
    private boolean prevReturn = false;
    /**
     * Used only in AnyChange mode. It starts null, so the first good reading is compared against
     * null.
     */
    private Object prevValue;

    /**
     * Suppresses the result of the first good-quality evaluation only.
     */
    private boolean stopFirst = false;
    //endregion

    private Logger log;

    public ValueTrigger(Logger log) {
        this.log = log;
    }

    @Override
    public Set<TagPath> getDependentItems() {
        return Sets.newHashSet(this.sourcePath);
    }

    //region Accessors & Mutators
    public TagPath getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(TagPath sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void setPreventFirst(boolean stopFirst) {
        this.stopFirst = stopFirst;
    }

    public void setActiveValue(Double activeValue) {
        // Assigned to a primitive, so a null argument throws NullPointerException.
        // setInactiveValue maps null to 0 instead.
        this.activeValue = activeValue;
    }

    public void setActiveCompareCode(TriggerComparisonEnum activeCompareCode) {
        this.activeCompareCode = activeCompareCode;
    }

    public void setInactiveValue(Double inactiveValue) {
        this.inactiveValue = inactiveValue == null ? 0d : inactiveValue;
    }

    public void setInactiveCompareCode(TriggerComparisonEnum inactiveCompareCode) {
        this.inactiveCompareCode = inactiveCompareCode;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setResetValue(double resetValue) {
        this.resetValue = resetValue;
    }

    //endregion

    @Override
    public void startup() {
        /* Noop */
    }

    @Override
    public void shutdown() {
        /* Noop */
    }

    public void setCustomMode(Double activeVal, Double inactiveVal, TriggerComparisonEnum activeCompare, TriggerComparisonEnum inactiveCompare) {
        this.mode = TriggerMode.Custom;
        this.setActiveValue(activeVal);
        this.setInactiveValue(inactiveVal);
        this.setActiveCompareCode(activeCompare);
        this.setInactiveCompareCode(inactiveCompare);
    }

    /**
     * Custom set through this method defaults to active at 1 and inactive otherwise. EqualsZero
     * resets to 1 and NotEqualZero resets to 0. AnyChange leaves the thresholds and the reset
     * value untouched.
     */
    public void setMode(TriggerMode mode) {
        if (mode == TriggerMode.Custom) {
            this.setCustomMode(1.0, 1.0, TriggerComparisonEnum.Equal, TriggerComparisonEnum.NotEqual);
        } else {
            this.mode = mode;
            if (mode == TriggerMode.EqualsZero) {
                this.activeValue = 0.0;
                this.inactiveValue = 0.0;
                this.resetValue = 1.0;
                this.activeCompareCode = TriggerComparisonEnum.Equal;
                this.inactiveCompareCode = TriggerComparisonEnum.NotEqual;
            } else if (mode == TriggerMode.NotEqualZero) {
                this.activeValue = 0.0;
                this.inactiveValue = 0.0;
                this.resetValue = 0.0;
                this.activeCompareCode = TriggerComparisonEnum.NotEqual;
                this.inactiveCompareCode = TriggerComparisonEnum.Equal;
            }
            // Anychange mode requires no custom variable setup - it's already been handled by the standard code.
        }
    }

    /**
     * Evaluate the trigger against the current value of the source path.
     *
     * @param ctx The group evaluation context
     * @return true if the trigger condition is satisfied for this evaluation
     */
    @Override
    public boolean evaluate(GroupEvaluationContext ctx) {
        QualifiedValue value = ctx.readItemValue(this.sourcePath);

        if (this.log != null && this.log.isTraceEnabled())
            this.log.trace(String.format("Trigger latched value: %s", value));

        //The latched value to use for this evaluation
        boolean returnVal = false;

        //Check if the latched value is in good quality
        if (value.getQuality().isGood()) {
            //Compare the current value as appropriate
            boolean evalActive = false;
            boolean evalInactive = false;
            if (this.mode == TriggerMode.AnyChange) {
                evalActive = !TypeUtilities.equals(value.getValue(), this.prevValue);
                evalInactive = !evalActive;
                this.prevValue = value.getValue();
            } else {
                Double dVal = TypeUtilities.coerce(value.getValue(), Double.class);
                evalActive = performValueEvaluation(this.activeCompareCode, this.activeValue, dVal);
                // Without an inactive comparison, inactive is the opposite of active, so no dead
                // band exists.
                if (this.inactiveCompareCode == null) {
                    evalInactive = !evalActive;
                } else {
                    evalInactive = performValueEvaluation(this.inactiveCompareCode, this.inactiveValue, dVal);
                }
            }

            // Dead band example: with active GreaterThan 10 and inactive LessThan 5, a value of 7
            // matches neither condition and keeps the last state.
            if (evalActive == false && evalInactive == false) {
                evalActive = this.prevEval;
            }

            //Set this to true if we satisfy any appropriate conditions
            returnVal = evalActive && !this.stopFirst && (!this.prevEval || this.mode == TriggerMode.AnyChange || !this.oneShot);

            // With oneShot, the result above fires only on a transition from inactive to active.
            // Without oneShot it fires on every evaluation while active. AnyChange ignores oneShot
            // because each detected change is already an edge.
            this.prevEval = evalActive;
            this.prevReturn = returnVal;

            if (this.log != null && this.log.isDebugEnabled()) {
                this.log.debug(String.format("Trigger evaluated. Value: %s, Active evaluation: %s, Return value: %s, First exec cancellation: %s",
                        value, evalActive, returnVal, this.stopFirst));
            }

            // Cleared only after a good read, so bad-quality readings do not use up the
            // first-execution suppression.
            this.stopFirst = false;
        } else {
            // Bad quality returns false but leaves prevEval, prevReturn and prevValue unchanged.
            // The next good read is therefore judged against the last good state.
            if (this.log != null && this.log.isDebugEnabled()) {
                this.log.debug(BundleUtil.get().getStringLenient("fsql.group.info.BadTriggerQuality", value));
            }
        }

        return returnVal;
    }

    /**
     * Notify the evaluator that a trigger has been acknowledged. This tells the trigger that a trigger has been
     * handled, and resets the value of {@link #isActive()} to false.
     */
    @Override
    public void acknowledge(GroupEvaluationContext ctx) {
        // Cleared before the write, so isActive is false even if the write fails and throws.
        this.prevReturn = false;
        if (this.reset) {
            QualityCode qc = ctx.writeItemValue(this.sourcePath, this.resetValue);
            if (!qc.isGood())
                throw new WriteFailureException(qc);
        }
    }

    /**
     * Get a flag representing if this trigger is active. In some cases, when determining triggers represented by multiple
     * trigger evaluation methods, we can't simply use the composite true/false value of the last method latch -
     * trigger evaluations don't always latch in the same order, and we don't want a trigger whose returns true on the
     * first latch and false on the second latch to falsely indicate that we've stopped trigging.
     *
     * @return The state of this trigger.
     */
    @Override
    public boolean isActive() {
        return this.prevReturn;
    }

    /**
     * Compares inVal against trigVal: GreaterThan with a trigVal of 10 is true for 11. The
     * ordering cases unbox inVal and need it to be non-null.
     */
    private boolean performValueEvaluation(TriggerComparisonEnum compare, Double trigVal, Double inVal) {
        switch (compare) {
            case Equal:
                return TypeUtilities.equals(trigVal, inVal);
            case NotEqual:
                return !TypeUtilities.equals(trigVal, inVal);
            case GreaterThan:
                return inVal > trigVal;
            case GreaterThanEqual:
                return inVal >= trigVal;
            case LessThan:
                return inVal < trigVal;
            case LessThanEqual:
                return inVal <= trigVal;
            default:
                return false;
        }
    }
}
