package com.garvozo.factorysql.evaluation;

/**
 * Marker interface for wrapped exceptions.
 */
public interface WrappedException
{
}
