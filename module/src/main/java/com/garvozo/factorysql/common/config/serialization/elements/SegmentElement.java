package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.RangeSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;

import org.xml.sax.Attributes;

/**
 * Processes a parsed segment element into an explicit or range segment config.
 *
 */
public class SegmentElement extends ConfigElement<SegmentConfig> {

    /**
     * No config object exists before this call. A missing typeKey, or "explicit" /
     * "explicit_segment" in any case, gives an explicit segment; any other value gives a range
     * segment.
     */
    public void setAttributes(Attributes attributes) throws Exception {

        String typeKey = attributes.getValue("typeKey");
        //set a different config obj based on the type
        if (typeKey == null || typeKey.equalsIgnoreCase("explicit") || typeKey.equalsIgnoreCase("explicit_segment"))
            this.setConfigObject(new ExplicitSegmentConfig());
        else //should be range
            this.setConfigObject(new RangeSegmentConfig());

        // Runs after the object is chosen, so attribute setters reach the right segment class.
        super.setAttributes(attributes);
    }

    @Override
    public Object getValue() {
        return super.getValue();
    }
}
