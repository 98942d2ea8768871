/*
 * Configuration error that carries a message key and format arguments, optionally with a cause,
 * all passed unchanged to `LocalizedMessageException`, which resolves the user-facing text.
 */
package com.garvozo.factorysql.configuration;

import com.garvozo.ignition.gateway.web.util.LocalizedMessageException;

public class InvalidConfigurationExeception extends LocalizedMessageException
{

    public InvalidConfigurationExeception(String messageKey, Object ... args)
    {
        super(messageKey, args);
    }


    public InvalidConfigurationExeception(String messageKey, Throwable cause, Object ... args)
    {
        super(messageKey, cause, args);
    }

    /**
     * Stack traces are not included with this exception.
     */
    @Override
    public StackTraceElement[] getStackTrace()
    {
        return null;
    }
}
