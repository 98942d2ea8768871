/*
 * Logging contract for groups: formatted info, debug, warn and error messages, plus a check for
 * whether debug is enabled.
 */
package com.garvozo.factorysql.logging;

public interface GroupLogger {
	public void reportInfo(String format, Object... arguments);
	public boolean isDebugEnabled();
	public void logDebug(String format, Object... arguments);
	public void logError(String msg, Throwable ex, Object... arguments);
	public void logInfo(String format, Object... arguments);
	public void logWarn(String format, Object... arguments);
}
