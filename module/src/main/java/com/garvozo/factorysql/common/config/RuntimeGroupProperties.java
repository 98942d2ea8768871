/*
 * Declares the IS_FIRST_LOAD boolean meta property, constructed with the value false.
 */
package com.garvozo.factorysql.common.config;

import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

public class RuntimeGroupProperties {
   public static final WellKnownMetaProperty<Boolean> IS_FIRST_LOAD = new WellKnownMetaProperty("IS_FIRST_LOAD", false);
}
