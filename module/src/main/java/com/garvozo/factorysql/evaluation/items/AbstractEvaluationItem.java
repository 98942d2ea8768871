package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.tags.model.TagPath;

/**
 * An optional helper implementation of an EvaluationItem. Automatically takes care of the isEvaluated / hasChanged workflow and hooking up delegates to detect value changes.
 */
public abstract class AbstractEvaluationItem implements EvaluationItem {

    /** The name. */
    protected String name;
    
    /** The evaluated. */
    private boolean evaluated = false;
    
    /** The is changed. */
    private boolean isChanged = false;

    /** The cur value. */
    private QualifiedValue curValue;

    /** The pending write value. */
    private QualifiedValue pendingWriteValue = null;
    
    /** The delegate. */
    DelegateListener delegate;
    
    /**
     * Instantiates a new abstract evaluation item.
     *
     * @param name the name
     */
    protected AbstractEvaluationItem(String name) {
        this.name = name;
        // Starts as a derived STALE value, so the item never holds a null value before its first
        // evaluation.
        this.curValue = QualifiedValue.STALE.derive();
        
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#getName()
     */
    @Override
    public String getName() {
        return name;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#getItemTagPath()
     */
    @Override
    public TagPath getItemTagPath() {
        // The item path is the child of GROUP_ROOT named by getName().
        return ModuleMeta.GROUP_ROOT.getChildPath(getName());
    }
    
    /**
     * Sets the delegate.
     *
     * @param delegate the new delegate
     */
    protected void setDelegate(DelegateListener delegate) {
        this.delegate = delegate;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#isEvaluated()
     */
    @Override
    public boolean isEvaluated() {
        return evaluated;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#hasChanged()
     */
    @Override
    public boolean hasChanged() {
        return isChanged;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#preEvaluate(com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext)
     */
    @Override
    public abstract void preEvaluate(GroupEvaluationContext context);

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#postEvaluate(com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext)
     */
    @Override
    public abstract void postEvaluate(GroupEvaluationContext context);

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.items.EvaluationItem#resetEvaluation()
     */
    @Override
    public void resetEvaluation() {

        // Clears both flags and drops any pending write, so a write not applied before the reset
        // is lost.
        this.evaluated = false;
        this.isChanged = false;
        pendingWriteValue = null;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getValue()
     */
    @Override
    public QualifiedValue getValue() {
        return curValue;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getSourceValue()
     */
    @Override
    public QualifiedValue getSourceValue() {
        return curValue;
    }
    
    /**
     * Sets the current value.
     *
     * @param val the new current value
     */
    protected void setCurrentValue(QualifiedValue val) {
        
        // The value and the changed flag update only when the new value differs under
        // TypeUtilities.equals. Once set, isChanged stays true until resetEvaluation, even if the
        // value changes back.
        if (!TypeUtilities.equals(this.curValue,val)) {
            this.curValue = val;
            this.isChanged = true;
        }
    }

    /**
     * Sets the evaluated.
     */
    protected void setEvaluated() {
        // The flag only goes back to false through resetEvaluation.
        this.evaluated = true;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#isWritable()
     */
    @Override
    public boolean isWritable() {
        // Not writable by default, so writeValue below ignores values unless a subclass returns
        // true here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#writeValue(com.garvozo.ignition.common.model.values.QualifiedValue)
     */
    @Override
    public void writeValue(QualifiedValue value) {
        // A non-writable item drops the value without notice. A null value clears any pending
        // write, since hasWritePending only checks for non-null.
        if (isWritable()) {
            this.pendingWriteValue = value;
        }
    }

    /**
     * Checks for write pending.
     *
     * @return true, if successful
     */
    public boolean hasWritePending() {
        return pendingWriteValue != null;
    }

    /**
     * Gets the pending write value.
     *
     * @return the pending write value
     */
    public QualifiedValue getPendingWriteValue() {
        return pendingWriteValue;
    }

    /**
     * Reset pending write value.
     */
    public void resetPendingWriteValue() {
        this.pendingWriteValue = null;
    }

    /**
     * Listener that can be set as the item's delegate to be told of value changes.
     */
    protected interface DelegateListener {
        
        /**
         * Value changed.
         */
        public void valueChanged();
    }
}
