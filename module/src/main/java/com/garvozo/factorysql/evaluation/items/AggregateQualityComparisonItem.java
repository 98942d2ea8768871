package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.ItemEvaluationCollection;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataQuality;

/**
 * Aggregates the quality of multiple tags. Used to detect
 * if all tags are quality good, if any are bad, etc...
 * 
 * If more than 1 of the source collections have different
 * quality values, the aggregate will be "Bad".
 * Otherwise the quality will be whatever the source
 * collections share in common.
 */
public class AggregateQualityComparisonItem implements ComparisonItem {
    
    /** The collections. */
    private ItemEvaluationCollection[] collections;

    /**
     * Instantiates a new aggregate quality comparison item.
     *
     * @param collections the collections
     */
    public AggregateQualityComparisonItem(ItemEvaluationCollection... collections) {
        this.collections = collections;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getSourceValue()
     */
    @Override
    public QualifiedValue getSourceValue() {
        // Stays Uncertain when collections is null or empty.
        QualityCode q = QualityCode.Uncertain;
        if (collections != null) {
            for (int i = 0; i < this.collections.length; i++) {
                // Takes the first collection's quality, then any differing later one gives Bad and
                // stops the loop. For example, Good and Good give Good, while Good then Uncertain
                // gives Bad.
                QualityCode t = this.collections[i].getAggregateQuality();
                if (i == 0) {
                    q = t;
                } else if (q.isNot(t)) {
                    q = QualityCode.Bad;
                    break;
                }
            }
        }
        // The result is the integer code of the matching DataQuality, recomputed on every call. It
        // is not cached.
        return new BasicQualifiedValue(Integer.valueOf(DataQuality.getQualityFor(q).getIntValue()));
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getValue()
     */
    @Override
    public QualifiedValue getValue() {
        return getSourceValue();
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#isWritable()
     */
    @Override
    public boolean isWritable() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#writeValue(com.garvozo.ignition.common.model.values.QualifiedValue)
     */
    @Override
    public void writeValue(QualifiedValue value) {
        // Always throws; isWritable returns false for this item.
        throw new UnsupportedOperationException();
    }

}
