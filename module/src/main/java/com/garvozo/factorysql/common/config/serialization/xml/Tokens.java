/*
 * Holds the XML element names used by the configuration export as string constants, so that the
 * serializer in this package spells each element the same way wherever it opens one.
 */
package com.garvozo.factorysql.common.config.serialization.xml;

/**
 * Constants used in the XML serialization.
 */
public class Tokens {

    public static final String LEGACY_PROJECT = "LegacyProject"; //$NON-NLS-1$
    public static final String PROJECT = "Project"; //$NON-NLS-1$
    public static final String GROUPS = "Groups"; //$NON-NLS-1$
    public static final String SETTINGS = "Settings"; //$NON-NLS-1$

    public static final String PROPERTY = "Property"; //$NON-NLS-1$

    public static final String SEGMENT = "Segment"; //$NON-NLS-1$
    public static final String STRING = "String"; //$NON-NLS-1$
    public static final String VALUE = "Value"; //$NON-NLS-1$

    public static final String ITEMCONFIG = "ItemConfig"; //$NON-NLS-1$
    public static final String GROUPCONFIG = "GroupConfig"; //$NON-NLS-1$
    public static final String ALERTSTATE = "AlertState"; //$NON-NLS-1$
    /**
     * The constant is named SQLTAGS, but the element name it holds is "Tags"; XML names are
     * case-sensitive, so changing any value here changes the exported format.
     */
    public static final String SQLTAGS = "Tags"; //$NON-NLS-1$

    public static final String ALARMDEFINITIONS = "AlarmDefinitions"; //$NON-NLS-1$
    public static final String ALARMDEFINITION = "AlarmDefinition"; //$NON-NLS-1$
    public static final String ALARMPROPERTY = "AlarmProperty"; //$NON-NLS-1$
}
