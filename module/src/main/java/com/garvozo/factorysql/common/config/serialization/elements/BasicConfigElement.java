package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.BasicConfigObject;
import com.garvozo.factorysql.common.config.ConfigObject;

/**
 * Base storage element for the config objects, backed by a basic config object that collects the meta properties.
 *
 */
public class BasicConfigElement extends ConfigElement<ConfigObject> {

    /**
     * Starts with an empty basic config object, so property children always have a target to set
     * into.
     */
    public BasicConfigElement() {
        super();
        this.setConfigObject(new BasicConfigObject());
    }
}
