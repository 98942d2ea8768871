/*
 * Collects module-wide constants shared by the rest of the code: the module id and the resource
 * type built from it, the names of push messages, the group root tag path in two TagPath types,
 * and one tag provider meta instance.
 */
package com.garvozo.factorysql.common;

import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.common.sqltags.TagProviderMetaImpl;
import com.garvozo.ignition.common.sqltags.model.TagProviderMeta;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.BasicTagPath;

public class ModuleMeta {

	/**
	 * RESOURCE_TYPE is built from this id, so changing it also changes the module id that the
	 * resource type carries.
	 */
	public static final String MODULE_ID = "com.garvozo.sqlbridge";

	public static final ResourceType RESOURCE_TYPE = new ResourceType(MODULE_ID, "transaction-groups");
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String	PUSH_MSG_GROUPSTATE  = "groupstate";
	public static final String	PUSH_MSG_GROUPMETRICS  = "groupstatistics";
	public static final String	PUSH_MSG_GROUPVALUES = "groupvalues";
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final TagPath GROUP_ROOT = new BasicTagPath("__GROUP__");
	
	/**
	 * Built with the sqltags model and parser types, but from the same "__GROUP__" string as
	 * GROUP_ROOT.
	 */
	public static final com.garvozo.ignition.common.sqltags.model.TagPath GROUP_ROOT_OLD = new com.garvozo.ignition.common.sqltags.parser.BasicTagPath("__GROUP__");

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final TagProviderMeta PROVIDER_META = new SqlBridgeTagProviderMeta();
	
	
	protected static class SqlBridgeTagProviderMeta extends TagProviderMetaImpl {
		
		public SqlBridgeTagProviderMeta() {
			super("", "", null);
			
			// Provider flag from the tag provider meta
			setFlag(32);
		}
		
	}
}
