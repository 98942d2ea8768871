/*
 * Configuration error for one property: for example, a property named "rate" gives the message key
 * "fsql.exceptions.config.invalidprop.rate", with the property value as the only format argument.
 */
package com.garvozo.factorysql.configuration;

import com.garvozo.ignition.common.metaproperties.MetaProperty;

public class InvalidPropertyConfigException extends InvalidConfigurationExeception
{
    String propName;

    public InvalidPropertyConfigException(MetaProperty prop)
    {
        super("fsql.exceptions.config.invalidprop." + prop.getName(), prop.getValue());
    }

}
