/*
 * Configures a GeneralItemConfigFilter in its constructor with a type-key filter built from the
 * single key "block_item".
 */
package com.garvozo.factorysql.designer.model.datamodels;

import java.util.Arrays;

/**
 * <code>ItemFilter</code> for ScalarValue items
 */
public class ScalarValueItemFilter extends GeneralItemConfigFilter	{

	/**
	 * Constructor
	 */
	public ScalarValueItemFilter()	{
		super();
		setTypeKeyFilter(Arrays.asList("block_item"), true);
	}
	
	
	
}
