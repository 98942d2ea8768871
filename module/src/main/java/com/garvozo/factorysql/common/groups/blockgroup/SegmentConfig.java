/*
 * Base for segment configurations: subclasses supply the tag paths and tag count, while the OPC
 * server name is read and written as the OPCSERVER property in the property set inherited from
 * BasicConfigObject.
 */
package com.garvozo.factorysql.common.groups.blockgroup;

import com.garvozo.factorysql.common.config.BasicConfigObject;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.ignition.common.CopyConstructorClonable;

public abstract class SegmentConfig extends BasicConfigObject implements CopyConstructorClonable
{
    public abstract int getTagCount();

    public abstract String[] getPathArray();

    public SegmentConfig( final SegmentConfig copy )
    {
        super( copy );
    }

    public SegmentConfig( final String typeKey, final String name )
    {
        super( typeKey, name );
    }

    public String getOPCServer()
    {
        return CommonItemProperties.OPCSERVER.getValueFrom( getProperties() );
    }

    public void setOPCServer( final String value )
    {
        getProperties().set( CommonItemProperties.OPCSERVER, value );
    }
}
