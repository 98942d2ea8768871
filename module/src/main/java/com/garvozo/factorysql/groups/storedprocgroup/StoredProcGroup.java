package com.garvozo.factorysql.groups.storedprocgroup;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.SPBindTargetType;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.items.AggregateQualityComparisonItem;
import com.garvozo.factorysql.evaluation.items.TimestampProvidingComparisonItem;
import com.garvozo.factorysql.groups.AbstractItemExecutionGroup;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The stored proc group allows one to execute a stored procedure.
 */
public class StoredProcGroup extends AbstractItemExecutionGroup {
	/**
	 * configureItemTarget() and configureParameter() dereference this, so instantiateExecutors()
	 * must have run first.
	 */
	private SPExecutor spExecutor;
	
	public StoredProcGroup(String folder, String name,
			ResourceId id) {
		super(folder, name, id);
	}

	/**
	 * We override this method so that we can add hidden metadata items to
	 * the execution group.
	 */
	@Override
	protected void instantiateItemsForExecution() throws Exception {
		// The hidden timestamp and quality parameters are added after the regular items. When a
		// name matches, they replace the item's input binding, with a warning.
		super.instantiateItemsForExecution();
		
		Boolean storeTS = CommonGroupProperties.STORE_TIMESTAMP.getValueFrom(getSettings());
		// Unboxed directly, so a null setting would throw here.
		if (storeTS) {
			String param = CommonGroupProperties.TIMESTAMP_PARAM.getValueFrom(getSettings());
			configureParameter(param, new TimestampProvidingComparisonItem(), DataType.DateTime);
		}
		
		Boolean storeQuality = CommonGroupProperties.STORE_QUALITY.getValueFrom(getSettings());
		if (storeQuality) {
			String qualityParam = CommonGroupProperties.QUALITY_PARAM.getValueFrom(getSettings());
			configureParameter(qualityParam, new AggregateQualityComparisonItem(
					getRunAlwaysExecutor(), getOnTrigExecutor()), DataType.Int4);
		}
	}
	
	/**
	 * Instantiate the execution objects used by this group. This creates
	 * the SP executor for the configured procedure name.
	 */
	@Override
	protected void instantiateExecutors() throws InvalidConfigurationExeception {
		super.instantiateExecutors();
		
		// TABLE_NAME carries the procedure name. When RAW_QUERY_HISTORY_INS is true, every call
		// runs directly instead of through store and forward.
		spExecutor = new SPExecutor(CommonGroupProperties.TABLE_NAME.getValueFrom(getSettings()),
				getLogger().getName(),
				CommonGroupProperties.RAW_QUERY_HISTORY_INS.getValueFrom(getSettings()));
	}
	
	/**
	 * Extend the superclass's behavior such that it will actually add
	 * params to the stored procedure if it finds one of these bindings.
	 */
	@Override
	protected ComparisonItemConnector configureItemTarget(ItemConfig ic, Map<String, ComparisonItem> configuredItems) {
		SPParameter p = null;
		
		// Items are looked up by their lower-cased name.
		ComparisonItem sqltCI = configuredItems.get(ic.getName().toLowerCase());
		ItemTargetTypes targetType = CommonItemProperties.TARGET_TYPE.getValueFrom(
				ic.getProperties());
		
		String targetName = CommonItemProperties.TARGET_NAME.getValueFrom(
			ic.getProperties());
		if (targetType == ItemTargetTypes.DB_FIELD) {
			/*
			 * This isn't really a "DB field" but rather a stored procedure parameter.
			 * Configure a parameter for the executor.
			 */
			configureParameter(targetName, sqltCI, 
					CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(ic.getProperties()));
		} else if (targetType == ItemTargetTypes.TAG) {
			if (targetName != null) {
				ComparisonItem targetItem = configuredItems.get(targetName.toLowerCase());
				if (targetItem != null) {
					// Items not set to run always go into the triggered comparison collection.
					boolean triggered = !CommonItemProperties.RUN_ALWAYS.getValueFrom(ic.getProperties());
					getComparisonCollection(triggered).addConnection(sqltCI, targetItem, false);
				}
			}
		}
		
		// The write-back binding is checked separately from the input target, so one item can both
		// feed a parameter and receive an output.
		SPBindTargetType outType = CommonItemProperties.SP_OUT_BINDTYPE.getValueFrom(ic.getProperties());
		if (outType == SPBindTargetType.OUTPUT) {
			targetName = CommonItemProperties.OUT_PARAM.getValueFrom(ic.getProperties());
			if (targetName == null || "".equals(targetName.trim())) {
				getLogger().warn("Write back binding set to OUTPUT, but no output parameter was specified.");
			} else {
				// Reuses an existing parameter so it can be both input and output. A reused one
				// keeps its own type and coercion.
				p = spExecutor.getParameter(targetName);
				if (p == null) {
					p = new SPParameter(targetName, 
							DBUtilities.getJdbcType(CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(ic.getProperties())),
							CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(ic.getProperties()).getJavaType(),
							BooleanUtils.isTrue(CommonGroupProperties.COERCE_FROM_DB.getValueFrom(getSettings())));
					spExecutor.addParameter(p);
				}
				p.addOutputItem(sqltCI);
			}
		} else if (outType == SPBindTargetType.RETURN) {
			// The return value is kept out of the parameter map, so it adds no placeholder to the
			// argument list. A later RETURN binding replaces an earlier one.
			p = new SPParameter("__RETURN__", 			
					DBUtilities.getJdbcType(CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(ic.getProperties())),
					CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(ic.getProperties()).getJavaType(),
					BooleanUtils.isTrue(CommonGroupProperties.COERCE_FROM_DB.getValueFrom(getSettings())));
			p.addOutputItem(sqltCI);
			spExecutor.setReturnParameter(p);
		}
		
		// This is null unless an output or return binding was made. Input-only parameters are not
		// returned.
		return p;
	}
	
	/**
	 * This method will configure a parameter of the stored procedure
	 * executor. This acts as a utility method for setting up the SPExecutor.
	 * 
	 * @param pName the name of the parameter as it is in the database.
	 * @param ci the comparison item to bind to the parameter.
	 * @param targetType the DataType to use to interpret the comparison item.
	 */
	protected void configureParameter(String pName, ComparisonItem ci, DataType targetType) {
		// A null or blank name skips the binding with only a warning, so the item never reaches
		// the procedure.
		if (pName == null || "".equals(pName.trim())) {
			getLogger().warn("Item does not have a proper parameter name configured.");
			return;
		} 
		
		SPParameter p = spExecutor.getParameter(pName);
		if (p == null) {
			p = new SPParameter(pName,
					DBUtilities.getJdbcType(targetType),
					targetType.getJavaType(),
					BooleanUtils.isTrue(
							CommonGroupProperties.COERCE_FROM_DB.getValueFrom(getSettings())));
			// Only applied when the parameter is created here. A parameter first created as an
			// output keeps the default false.
			p.setUseNullOnBadQual(CommonGroupProperties.STORE_NULL_FOR_BADQUALITY.getValueFrom(getSettings()));
			spExecutor.addParameter(p);										
		}
		
		if (p.getInputItem() != null) {
			getLogger().warn("Parameter '" + pName + "' has multiple input bindings. " +
					"The last binding will be used.");
		}
		// The last input binding wins.
		p.setInputItem(ci);
	}
	
	/*
	 * Executes the stored procedure, either directly or through store and forward.
	 */
	@Override
	protected void onTriggerPreEvaluation(GroupEvaluationContext context)
			throws Exception {
		super.onTriggerPreEvaluation(context);
	
		// Runs after the superclass's pre-evaluation on every trigger.
		spExecutor.execute(context);
	}

	@Override
	protected void prestartCheck() throws Exception {
		super.prestartCheck();
	}
	
}
