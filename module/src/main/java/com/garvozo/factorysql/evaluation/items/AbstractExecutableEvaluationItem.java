package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

/**
 * An implementation that adds the concept of a value scaler, and manual writes.
 */
public abstract class AbstractExecutableEvaluationItem extends AbstractEvaluationItem {

    /** The owner. */
    private final Group owner;
    
    /** The allow nulls. */
    private boolean allowNulls;
    
    /** The type. */
    private DataType type;

    /** The scaler. */
    private ValueScaler scaler;

    /**
     * Instantiates a new abstract executable evaluation item.
     *
     * @param owner the owner
     * @param name the name
     * @param allowNulls the allow nulls
     * @param type the type
     * @param scaler the scaler
     */
    public AbstractExecutableEvaluationItem(Group owner, String name, boolean allowNulls, DataType type, ValueScaler scaler) {
        super(name);
        this.owner = owner;
        this.allowNulls = allowNulls;
        this.type = type;
        this.scaler = scaler;
    }

    /**
     * Gets the owner.
     *
     * @return the owner
     */
    public Group getOwner() {
        return owner;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#getDataType()
     */
    @Override
    public DataType getDataType() {
        return type;
    }

    /**
     * Implemented by source items to provide the data. Called from {@link #evaluate()} when
     * the item has not yet been evaluated; the result is coerced to the item's data type and
     * scaled before becoming the current value.
     *
     * @return the qualified value
     */
    public abstract QualifiedValue evaluateValue();

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.AbstractEvaluationItem#preEvaluate(com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext)
     */
    @Override
    public void preEvaluate(GroupEvaluationContext context) {
        // Evaluates at most once per pass. A second call does nothing until resetEvaluation clears
        // the evaluated flag.
        if (!isEvaluated()) {
            evaluate();
        }
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.AbstractEvaluationItem#postEvaluate(com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext)
     */
    @Override
    public void postEvaluate(GroupEvaluationContext context) { 
        
        // Only a good-quality pending write is passed to write(); others are dropped with a debug
        // message. The pending value is not cleared here; resetEvaluation or
        // resetPendingWriteValue clears it.
        if (hasWritePending()) {
            QualifiedValue writeVal = getPendingWriteValue();
            if (writeVal.getQuality().isGood()) {
                write(context, writeVal.getValue());
            } else {
                if (context.getLogger().isDebugEnabled()) {
                    context.getLogger().logDebug("fsql.group.warn.WriteAttemptWithBadQuality", getName());
                }
            }
        }
    }

    /**
     * Coerce and check.
     *
     * @param v the incoming value
     * @return the qualified value
     */
    protected QualifiedValue coerceAndCheck(QualifiedValue v) {
        // With nulls allowed, a null value stays null. Otherwise coerce is used, and its failure
        // becomes the error value below.
        QualifiedValue coerced;
        try {
            coerced = new BasicQualifiedValue(
                    isAllowNulls() ? TypeUtilities.coerceNullSafe(v.getValue(), type.getJavaType()) : TypeUtilities.coerce(v.getValue(), type.getJavaType()),
                    v.getQuality(),
                    v.getTimestamp());
        } catch (Exception e) {
            String msg = String.format("[%s] Could not convert tag value to desired data type.", getItemTagPath());
            getOwner().getLogger().error(msg, e);
            // On failure the value becomes null (nulls allowed) or the type's initial value, with
            // Error_TypeConversion quality and no source timestamp. A null from evaluateValue also
            // lands here, because v.getValue() throws inside the try.
            coerced = new BasicQualifiedValue(
                    isAllowNulls() ? null : TypeUtilities.getInitValueForClass(type.getJavaType()),
                    QualityCode.Error_TypeConversion.derive(msg));
        }
        // Scaling runs after coercion and also applies to the error value.
        if (scaler != null) {
            coerced = scaler.scale(coerced);
        }
        return coerced;
    }

    /**
     * Evaluate.
     */
    public void evaluate() {
        if (!isEvaluated()) {
            // evaluateValue runs only while the item is unevaluated. Its result is coerced, scaled
            // and compared before becoming the current value.
            setCurrentValue(coerceAndCheck(evaluateValue()));
            setEvaluated();
        }
    }

    /**
     * Write.
     *
     * @param context the context
     * @param value the value
     */
    protected abstract void write(GroupEvaluationContext context, Object value);


    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#isWritable()
     */
    @Override
    public abstract boolean isWritable();
    
    /**
     * Supports current value update.
     *
     * @return true, if successful
     */
    public boolean supportsCurrentValueUpdate() {
        // Defaults to false; subclasses that support current-value updates override it.
        return false;
    }
    
    /**
     * Checks if is allow nulls.
     *
     * @return true, if is allow nulls
     */
    public boolean isAllowNulls() {
        return allowNulls;
    }

    /**
     * Sets the allow nulls.
     *
     * @param value the new allow nulls
     */
    public void setAllowNulls(boolean value) {
        // Takes effect at the next coercion; the current value is not recomputed.
        this.allowNulls = value;
    }
}
