/*
 * Segment configuration whose tags come from an explicit list of paths stored in the PATH_ARRAY
 * property; the no-argument constructor names it "ExplicitSegment" under the "explicit_segment"
 * type id.
 */
package com.garvozo.factorysql.common.groups.blockgroup;

import com.garvozo.factorysql.common.config.CommonItemProperties;

public class ExplicitSegmentConfig extends SegmentConfig
{
    public static final String TYPE_ID = "explicit_segment";

    public ExplicitSegmentConfig()
    {
        this( "ExplicitSegment" );
    }

    public ExplicitSegmentConfig( final ExplicitSegmentConfig copy )
    {
        super( copy );
    }

    public ExplicitSegmentConfig( final String name )
    {
        super( TYPE_ID, name );
    }

    @Override
    public String[] getPathArray()
    {
        return getPropertyValue( CommonItemProperties.PATH_ARRAY );
    }

    public void setPathArray( final String[] paths )
    {
        setPropertyValue( CommonItemProperties.PATH_ARRAY, paths );
    }

    @Override
    public int getTagCount()
    {
        // An unset path array counts as zero tags instead of failing.
        final String[] paths = getPathArray();
        return paths == null ? 0 : paths.length;
    }
}
