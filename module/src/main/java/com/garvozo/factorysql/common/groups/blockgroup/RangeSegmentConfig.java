/*
 * Segment configuration that builds its tag paths from an address template, a start address and a
 * length, all held as properties; getPathArray formats one path per address and getTagCount
 * reports the stored length.
 */
package com.garvozo.factorysql.common.groups.blockgroup;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.ignition.common.xmlserialization.Transient;

public class RangeSegmentConfig extends SegmentConfig
{
    public static final String TYPE_ID = "range_segment";

    public RangeSegmentConfig() {
        this( "RangeSegment" );
    }

    public RangeSegmentConfig( final RangeSegmentConfig copy )
    {
        super( copy );
    }

    public RangeSegmentConfig( final String name )
    {
        super( TYPE_ID, name );
    }

    @Transient
    public String getAddressTemplate()
    {
        return getPropertyValue( CommonItemProperties.ADDRESS_TEMPLATE );
    }

    @Transient
    public void setAddressTemplate( final String value )
    {
        setPropertyValue( CommonItemProperties.ADDRESS_TEMPLATE, value );
    }

    @Transient
    public Integer getStartAddress()
    {
        return getPropertyValue( CommonItemProperties.RANGE_START_ADDRESS );
    }

    @Transient
    public void setStartAddress( final Integer value )
    {
        setPropertyValue( CommonItemProperties.RANGE_START_ADDRESS, value );
    }

    @Transient
    public Integer getLength()
    {
        return getPropertyValue( CommonItemProperties.RANGE_LENGTH );
    }

    @Transient
    public void setLength( final Integer value )
    {
        setPropertyValue( CommonItemProperties.RANGE_LENGTH, value );
    }

    @Transient
    @Override
    public String[] getPathArray()
    {
        // Length and start address are unboxed to int, so both must be set; a blank template or a
        // length of zero or less yields null.
        final int len = getLength();
        if ( getAddressTemplate() != null && !"".equals( getAddressTemplate().trim() ) && len > 0 ) {
            final String[] ret = new String[len];

            // a "{?...}" token is replaced by a zero-padded number as wide as the token's inner part
            final String repToken = findReplacementToken();
            // The \Q...\E quoting makes the token match literally; e.g. "N7:{?000}" gives token
            // "{?000}" of length 6, so it becomes "%04d", and start 5 with length 3 yields
            // "N7:0005", "N7:0006", "N7:0007".
            final String template = repToken == null ? getAddressTemplate() : getAddressTemplate().replaceFirst( "\\Q" + repToken + "\\E", (
                    "%0" + Integer.valueOf( repToken.length() - 2 ).toString() + "d" ) );

            final int startAddr = getStartAddress();
            for ( int i = 0; i < len; i++ ) {
                // Without a token the template reaches String.format unchanged, so a template with
                // no conversion gives the same text for every address.
                ret[i] = template == null ? "" : String.format( template, startAddr + i );
            }
            return ret;
        }
        return null;
    }

    @Transient
    @Override
    public int getTagCount()
    {
        return getLength();
    }

    /**
     * Returns the text from the first "{?" through the next "}", braces included, e.g. "{?00}"
     * from "A{?00}B"; null when the template or either marker is missing.
     */
    protected String findReplacementToken()
    {
        final String addr = getAddressTemplate();
        if ( addr == null )
            return null;

        final int start = addr.indexOf( "{?" );

        if ( start < 0 )
            return null;

        final int end = addr.indexOf( "}", start );
        if ( end < 0 )
            return null;

        return addr.substring( start, end + 1 );
    }
}
