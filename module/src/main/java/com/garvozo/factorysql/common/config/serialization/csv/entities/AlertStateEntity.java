/*
 * Reads one alert state from a run of tokens in an item row. A state holds a name, a severity, low
 * and high setpoints with their inf and esc flags and tag paths, and an any-change flag. It builds
 * an AlertStateElement at context depth 2.
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.config.serialization.csv.CsvEntity;
import com.garvozo.factorysql.common.config.serialization.elements.AlertStateElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

public class AlertStateEntity extends CsvEntity
{
    public AlertStateEntity()
    {
        super("alertstate");
        
        // The count of these columns in the file's version is the step between consecutive
        // states, so adding or removing a column shifts every later state in the row.
        addAttributeColumn("name");
        addPropertyColumn(ConversionMetaProperties.ALERT_SEVERITY);
        addPropertyColumn(ConversionMetaProperties.ALERT_LOW_SETPOINT);
        addPropertyColumn(ConversionMetaProperties.ALERT_LOW_INF_FLAG);
        addPropertyColumn(ConversionMetaProperties.ALERT_LOW_ESC_FLAG);
        addPropertyColumn(ConversionMetaProperties.ALERT_LOW_TAGPATH);
        addPropertyColumn(ConversionMetaProperties.ALERT_HIGH_SETPOINT);
        addPropertyColumn(ConversionMetaProperties.ALERT_HIGH_INF_FLAG);
        addPropertyColumn(ConversionMetaProperties.ALERT_HIGH_ESC_FLAG);
        addPropertyColumn(ConversionMetaProperties.ALERT_HIGH_TAGPATH);
        // This column is tagged with version 7. AlertableItemEntity counts it only for files of
        // version 7 or later, so a state takes 11 tokens in those files and 10 in older ones.
        addPropertyColumn(ConversionMetaProperties.ALERT_ANYCHANGE_FLAG, 7);
        
    }

    @Override
    protected Element createElement()
    {
        return new AlertStateElement();
    }

    @Override
    public int getContextDepth()
    {
        // One deeper than the item entities, which return 1 and read these states from the tail of
        // their own row.
        return 2;
    }
}
