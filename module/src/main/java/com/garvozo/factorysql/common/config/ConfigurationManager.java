package com.garvozo.factorysql.common.config;

/**
 * Source of the full project configuration, loaded once at startup.
 */
public interface ConfigurationManager 
{
	/**
	* This should be called once during startup, to load the main configuration info
	* @throws Exception
	*/
	public abstract ProjectConfig loadFullConfiguration() throws Exception;
	
}
