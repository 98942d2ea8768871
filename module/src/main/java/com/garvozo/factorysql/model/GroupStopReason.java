package com.garvozo.factorysql.model;

/*
 * Reasons why a group has stopped.
 */
public enum GroupStopReason {
	Normal,
	Demo,
	/**
	 * Constant names keep their underscores, and name() and valueOf() use this exact spelling.
	 */
	Not_Licensed,
	Tags_Limit_Exceeded,
	Project_Not_Enabled
}
