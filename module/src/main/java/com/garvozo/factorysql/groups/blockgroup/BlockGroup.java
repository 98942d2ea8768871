/*
 * Runs a table group in which each block item expands into one evaluation item per path in its
 * segment, one per row. Each of these rows feeds a cell of that item's column, while an ordinary
 * item feeds either a single column or another item of the group. instantiateItemsForExecution
 * builds the column list, puts the items into the run-always or on-trigger executors, wires
 * comparison connections, and finally gives the columns to the data block stored under "exe_db",
 * which createDBExecutor builds according to the record mode and the history insert setting. Block
 * items picked for async triggering are kept in asyncTriggerItems, so hasItemChanged can report a
 * change in any of their rows. Live values come from a BlockItemValueSource for block items and
 * from ComparisonItemLiveValueSource for the rest.
 */
package com.garvozo.factorysql.groups.blockgroup;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.common.types.GroupExecutionFlags;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.common.types.WellKnownColumn;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.factorysql.evaluation.items.EvaluationItem;
import com.garvozo.factorysql.evaluation.items.OpcEvaluationItem;
import com.garvozo.factorysql.evaluation.items.SpecialModeEvaluationItem;
import com.garvozo.factorysql.evaluation.items.StaticValueEvaluationItem;
import com.garvozo.factorysql.evaluation.items.TagReferenceEvaluationItem;
import com.garvozo.factorysql.groups.AbstractItemExecutionGroup;
import com.garvozo.factorysql.groups.AbstractTableItemGroup;
import com.garvozo.factorysql.groups.LiveValueSource;
import com.garvozo.factorysql.groups.blockgroup.db.BasicCell;
import com.garvozo.factorysql.groups.blockgroup.db.BlockColumn;
import com.garvozo.factorysql.groups.blockgroup.db.DBDataBlock;
import com.garvozo.factorysql.groups.blockgroup.db.Datablock;
import com.garvozo.factorysql.groups.blockgroup.db.SRHistoryDataBlock;
import com.garvozo.factorysql.groups.blockgroup.db.SingleSourceBlockColumn;
import com.garvozo.factorysql.groups.blockgroup.db.StandardBlockColumn;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.config.properties.WellKnownTagProps;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.PropertyAlteredTagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.tags.upgrade.LegacyTagPropUpgrader;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.db.schema.DBTableSchema;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

public class BlockGroup extends AbstractTableItemGroup {

	/**
	 * This field is not read in the code shown; the columns built on each run are kept in a local
	 * list and handed to the data block.
	 */
	private List<BlockColumn> sourceColumns = new ArrayList<BlockColumn>();
	/**
	 * Number of static value rows from the last instantiation, which getTagCount subtracts.
	 */
	private int staticItemCount = 0;
	
	/**
	 * Keyed by the item name as a child of GROUP_ROOT, the path that hasItemChanged receives.
	 */
	private Map<TagPath, BlockAsyncTriggerItem> asyncTriggerItems = new HashMap<TagPath, BlockAsyncTriggerItem>();
	
	public BlockGroup(String folder, String name, ResourceId id) {
		super(folder, name, id);
	}
	
	@Override
	public int getTagCount() {
		// Static value rows are counted as items by the superclass but are not tags, so they are
		// removed; the result is clamped at 0.
		return Math.max(super.getTagCount() - staticItemCount, 0);
	}
	
	protected Datablock getDBDatablock() {
		return (Datablock) getExecutors().get("exe_db");
	}
	
	@Override
	protected boolean hasItemChanged(TagPath item) {
		
		BlockAsyncTriggerItem t = asyncTriggerItems.get(item);
		if(t != null) {
			return t.hasChanged();
		}
		
		return super.hasItemChanged(item);
	}
	
	@Override
	protected DBTableSchema getRequiredSchema() throws InvalidConfigurationExeception {
		final DBTableSchema ret = super.getRequiredSchema();
		if(ret != null) {
			
			// A block id column is required only when rows are inserted, that is, when the record
			// mode is not UPDATE, and the option is on.
			if(CommonGroupProperties.REC_MODE.getValueFrom(this.getSettings()) != RecordMode.UPDATE &&
				CommonGroupProperties.STORE_BLOCK_ID.getValueFrom(this.getSettings())) {
				
				ret.addRequiredColumn(this.getColumnName(WellKnownColumn.BLOCKID), DataType.Int4, null);
			}
			
			if(CommonGroupProperties.STORE_ROW_ID.getValueFrom(this.getSettings())) {
				ret.addRequiredColumn(this.getColumnName(WellKnownColumn.ROWID), DataType.Int4, null);
			}
		}

		return ret;
	}
	
	@Override
	protected ItemExecutor createDBExecutor() throws InvalidConfigurationExeception {
		
		final Datasource ds = getGatewayContext().getDatasourceManager().getDatasource(this.getDefaultDatasource());
		final String qc;
 		// With no datasource, an empty quote character is used; a datasource without a translator
 		// is a configuration error.
 		if(ds == null) {
 			qc = "";
 		} else {
 			
 			if(ds.getTranslator() == null)
 				throw new InvalidConfigurationExeception("fsql.exceptions.db.translator");
 				
 			qc = ds.getTranslator().getColumnQuoteChar();
 		}
		
		//
		// If raw query history inserts are off and the record mode isn't update, use the simplified historical insert block.
		// Otherwise, use the standard DB data block.
		//
		if(CommonGroupProperties.RAW_QUERY_HISTORY_INS.getValueFrom(this.getSettings()) == false && 
				 CommonGroupProperties.REC_MODE.getValueFrom(this.getSettings()) != RecordMode.UPDATE) {
			
			//use simplified historical insert datablock
			return new SRHistoryDataBlock(this);
			
		} else {
			// Only this block uses the quote character; the history block takes the group alone.
			return new DBDataBlock(this, qc);
		
		} 
	}
	
	@Override
	protected void instantiateItemsForExecution() throws Exception {
		
		List<BlockColumn> columns = new ArrayList<BlockColumn>();
		// Reset here so that a new instantiation counts its static rows from zero.
		staticItemCount = 0;
		ItemConfig[] allItems = this.getConfiguredItems();
		Map<String,  EvaluationItem> nonBlockItems = new HashMap<String,  EvaluationItem>();
		List<ItemConfig> nonBlockConfigItems = new ArrayList<ItemConfig>();
		// Names are lowercase, so the lookup below lowercases item names to match them
		// case-insensitively.
		final Set<String> asyncBlockItems = getBlockItemsUsedForAsyncTrigger();
		final Set<TagPath> runAlways = new HashSet<TagPath>();
		// Items the trigger depends on go to the run-always executor, so the trigger is evaluated
		// on current values.
		if(getTrigger() != null)
			runAlways.addAll(getTrigger().getDependentItems());

		for(int i = 0; allItems != null && i < allItems.length; i++) {
			
						
			final ItemConfig itm = allItems[i];
			if(itm.getProperties().isSet(CommonItemProperties.BLOCK_SEGMENT)) {
				final BlockItemValueSource vs = new BlockItemValueSource();
				initializeBlockItem(vs, columns, itm, asyncBlockItems.contains(itm.getName().toLowerCase()));
				// Live value sources are registered by the item's position in the configured list,
				// for block and ordinary items alike.
				addLiveValueSource(i, vs);
			} else {
				
				EvaluationItem ei = instantiateItemForExecution(itm);
				if(ei == null) {
					// An item that cannot be built is skipped with a warning, and the rest of the
					// group still runs.
					this.reportWarningMessage("fsql.group.warn.InvalidItemConfig", itm.getName());
				}else {
					
					this.registerReadableItem(ei);
					addLiveValueSource(i, new AbstractItemExecutionGroup.ComparisonItemLiveValueSource(ei));
					nonBlockItems.put(itm.getName().toLowerCase(), ei);	
					
					boolean isRunAlways = isItemDefRunAlways(itm) || runAlways.contains(ei.getItemTagPath());
					getExecutor(isRunAlways).addItem(ei);
					
					//check if the reference type can map directly to a DB field
					final String targetName = CommonItemProperties.TARGET_NAME.getValueFrom(itm.getProperties());
					final ItemTargetTypes targetType = CommonItemProperties.TARGET_TYPE.getValueFrom(itm.getProperties());
					
					// An item with an empty target name or a NONE target is evaluated but written
					// nowhere.
					if(targetName != null && targetName.equals("") == false && targetType != ItemTargetTypes.NONE) {
						if(targetType == ItemTargetTypes.DB_FIELD) {
							SingleSourceBlockColumn col = new SingleSourceBlockColumn(getCasedColumnName(targetName), itm.getItemDataType());
							columns.add(col);
							this.getComparisonCollection(true).addConnection(ei, col, false);
						} else {
							//other target types are connected to another item of the group below
							nonBlockConfigItems.add(itm);
						}
					}
				}
			}
		}
		
		// This is a second pass because a target item may come later in the configured list; a
		// target name with no matching item is skipped without a warning.
		for(int i = 0; i < nonBlockConfigItems.size(); i++) {
			
			ItemConfig ic = nonBlockConfigItems.get(i);
			ComparisonItem src = nonBlockItems.get(ic.getName().toLowerCase());
			ComparisonItem trg = nonBlockItems.get(ic.getPropertyValue(CommonItemProperties.TARGET_NAME).toLowerCase());
			
			if(src != null && trg != null) {
				this.getComparisonCollection(true).addConnection(src, trg, false);
			}
		}

		// Columns follow the configured item order; a block item's column is added only after all
		// its rows are built.
		this.getDBDatablock().setColumns(columns);
		
		
	}
	
	
	/**
	 * Creates the items for execution that originate from <b>block item</b> configurations
	 */
	protected void initializeBlockItem(BlockItemValueSource vs, List<BlockColumn> columns, ItemConfig itm, 
			boolean isUsedForAsync) throws Exception
	{
		
		// A read-only block item still evaluates every row, but it gets no column, cells or
		// connectors.
		final boolean readOnly = itm.getProperties().isSet(CommonItemProperties.TARGET_NAME) == false
				|| CommonItemProperties.TARGET_TYPE.getValueFrom(itm.getProperties()) == ItemTargetTypes.NONE;
		
		
		SegmentConfig blockSegment = CommonItemProperties.BLOCK_SEGMENT.getValueFrom(itm.getProperties());
		String[] paths = blockSegment == null ? null : blockSegment.getPathArray();
		// The row index is used in generated names: item "Line" at row 2 becomes "Line_2_".
		Integer rowCount = 0;
		StandardBlockColumn col = null;
		
		if(readOnly == false) {
			col = new StandardBlockColumn(this.getCasedColumnName(CommonItemProperties.TARGET_NAME.getValueFrom(itm.getProperties())), itm.getItemDataType());	
		} 
		
		final TagProp valProp = CommonItemProperties.VALUE_PROPERTY.getValueFrom(itm.getProperties());
		
		BlockAsyncTriggerItem asyncTrigItm = null;
		if(isUsedForAsync) {
			asyncTrigItm = new BlockAsyncTriggerItem();
			asyncTriggerItems.put(ModuleMeta.GROUP_ROOT.getChildPath(itm.getName()), asyncTrigItm);
		}
		
		// With no segment or no paths there are no rows, but a writable item still adds an empty
		// column below.
		if(blockSegment != null && paths != null) {
		
			
			final SegmentItemType segType = CommonItemProperties.SEGMENT_ITEM_TYPE.getValueFrom(blockSegment.getProperties());
			final TagDefinition tagTemplate = itm.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
			
			//use the scaling settings of the driving tag, if there is one
			final ValueScaler scaler;
			// The driving tag's scaling applies to static rows here; OPC rows configure their own
			// scaler in getOpcEvaluationItem.
			if(tagTemplate == null) {
				scaler = ValueScaler.noScale();
			} else {
				scaler = ValueScaler.configure(LegacyTagPropUpgrader.upgradeLegacyDefinition(tagTemplate, false));
			}
			
			
			
			for (int i = 0; i < paths.length; i++) {
				
				final String path = paths[i];
				EvaluationItem evalItem;
					
				if(segType == SegmentItemType.SQLTAG) {
					try {
						Object o = TagPathParser.parse(getRunner().getDefaultTagProvider(),path);
						// When a path points at the Value property but the item reads another
						// property, the path is rewritten to that property.
						if((WellKnownTagProps.Value).equals(((TagPath)o).getProperty()) && (WellKnownTagProps.Value).equals(valProp) == false) {
							o = new PropertyAlteredTagPath((TagPath)o, valProp);
						}
						
						evalItem = new TagReferenceEvaluationItem(this, null, (TagPath)o, 
								BooleanUtils.isFalse(CommonGroupProperties.COERCE_FROM_TAG.getValueFrom(this.getSettings())), 
								CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(itm.getProperties()));
						
					} catch (IOException ex) {
						//throw em on up
						throw new Exception(String.format("Invalid tag item path ('%s') in item '%s' of group '%s'",
								path, itm.getName(), this.getName()), ex);
					}
				} else if(segType == SegmentItemType.OPCITEM) {
					
					evalItem = getOpcEvaluationItem(String.format("%s_%d_", itm.getName(), rowCount), blockSegment.getOPCServer(), path, itm.getItemDataType(), valProp, tagTemplate); 
					
				} else {
 
					// Any segment type other than SQLTAG or OPCITEM is treated as a literal value
					// coerced to the item's data type.
					QualifiedValue tagVal;
					staticItemCount++;
					
					try {				
						tagVal = new BasicQualifiedValue(TypeUtilities.coerceNullSafe(path, itm.getItemDataType().getJavaType()));
					}catch(ClassCastException cce) {
						// A value that cannot be converted still gives a row, with a CONFIG_ERROR
						// quality value and a warning.
						tagVal = QualifiedValue.CONFIG_ERROR.derive();
						getLogger().warn(String.format("Item: '%s' Row: %d - invalid data type. Value '%s' cannot be converted to data type %s", 
								itm.getName(), rowCount, path, itm.getItemDataType().toString()));
					}
					
					
					evalItem = new StaticValueEvaluationItem(this, String.format("%s_%d_", itm.getName(), rowCount),
							BooleanUtils.isFalse(CommonGroupProperties.COERCE_FROM_TAG.getValueFrom(this.getSettings())), 
							itm.getItemDataType(), tagVal, scaler);
					
				}
				
				// The item may come back as a SpecialModeEvaluationItem; those, like rows of async
				// items, run every cycle rather than only on trigger.
				evalItem = applySpecialModeSettings(itm, evalItem);
				vs.addComparisonItem(evalItem);
				
				final boolean runAlways = isUsedForAsync || evalItem instanceof SpecialModeEvaluationItem;
				if(runAlways) {
					getRunAlwaysExecutor().addItem(evalItem);
				} else {
					getOnTrigExecutor().addItem(evalItem);
				}
				
				// Every row is tracked, so the block item counts as changed when any one of its
				// rows changes.
				if(asyncTrigItm != null) {
					asyncTrigItm.addItem(evalItem);
				}
				
				if(readOnly == false) {	
					
					BasicCell dbCell = new BasicCell();
					// The deadband comes from the driving tag definition, or is 0 without one; a
					// null connector is not recorded in the value source.
					ComparisonItemConnector connector = getComparisonCollection(true).addConnection(evalItem, dbCell, getItemComparisonMode(itm), itm.getItemDataType(), tagTemplate == null ? 0 : 
						(Double)tagTemplate.getAttribute(TagProp.Deadband).getValue());
					col.addCell(dbCell);
					if(connector != null)
						vs.addConnector(connector);
				} 
				
				rowCount++;
			}
			
		} 
			
		if(col != null) {
			columns.add(col);
		}
	}
	
	
	protected void configAccessoryItem(ItemConfig cfg) {}
	
	
	/**
	 * Returns the lowercase names of block items, identified by type key "block_item", only when
	 * the async flag is set. With no async paths configured, every block item is returned;
	 * otherwise only the block items named in those paths are.
	 */
	protected Set<String> getBlockItemsUsedForAsyncTrigger() {
		
		final Set<String> ret = new HashSet<String>();
		final GroupExecutionFlags groupFlags = new GroupExecutionFlags( CommonGroupProperties.GROUP_EXECUTION_FLAGS.getValueFrom(getSettings()));    		
		if(groupFlags.hasFlag(GroupExecutionFlags.FLAG_ASYNC)) {
			
			final String[] paths = CommonGroupProperties.ASYNC_TRIGGER_PATHS.getValueFrom(getSettings());
			Set<String> asyncPaths = null;
			final ItemConfig[] groupItems = CommonGroupProperties.CONFIGURED_ITEMS.getValueFrom(getSettings());
			if(paths != null && paths.length > 0) {
				asyncPaths = new HashSet<String>();
				for(String s: paths) {
					asyncPaths.add(s.toLowerCase());
				}
			}
			
			if(groupItems != null && groupItems.length > 0) {
				for(ItemConfig itm : groupItems) {
					if(itm.getTypeKey().equals("block_item")) {
						if(asyncPaths == null || asyncPaths.contains(itm.getName().toLowerCase())) {
							ret.add(itm.getName().toLowerCase());
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	
	@Override
	protected void checkRows(GroupEvaluationContext context) throws Exception {
		final Datablock block = getDBDatablock();
		// Only the standard DB block checks rows; the history insert block skips this step.
		if(block instanceof DBDataBlock)
			((DBDataBlock)getDBDatablock()).checkRows(context);
	}
	
	protected EvaluationItem getOpcEvaluationItem(String name, String server, String path, DataType type, TagProp property, TagDefinition template) {
		
		if(property == null) {
			property = TagProp.Value;
		}
		
		final AlarmConfiguration alarmConfig = template == null ? null : template.getAlarmStates();
		// Properties other than Value are read as String instead of the item's data type.
		final DataType dType = TagProp.Value.equals(property) ? type : DataType.String;
		
		final ValueScaler vs;
		if(template == null) {
			vs = ValueScaler.noScale();
		} else {
			vs = ValueScaler.configure(LegacyTagPropUpgrader.upgradeLegacyDefinition(template, false));
		}
		
		return new OpcEvaluationItem(this, name, server, path, 
				BooleanUtils.isFalse(CommonGroupProperties.COERCE_FROM_TAG.getValueFrom(this.getSettings())), 
				dType, property, vs,
				alarmConfig);
	}
	

	
	/**
	 * 
	 *
	 * Used to generate an array of live values from a set of ComparisonItems with an optional ComparisonItemConnector for each item.
	 * If a connector is provided, its mutual value will be used instead of the ComparisonItem current value
	 */
	protected class BlockItemValueSource implements LiveValueSource {
		
		/**
		 * Row items in row order, matched by index to connectors.
		 */
		private List<ComparisonItem> items = new ArrayList<ComparisonItem>();
		/**
		 * Stays null for a read-only block item, since no connector is ever added.
		 */
		private List<ComparisonItemConnector> connectors = null;
		
		public void addComparisonItem(ComparisonItem item) {
			items.add(item);
		}
		
		public void addConnector(ComparisonItemConnector connector) {
			if(connectors == null) {
				connectors = new ArrayList<ComparisonItemConnector>();
			}
			
			connectors.add(connector);
		}
		

		@Override
		public QualifiedValue[] getLiveValues(boolean isExtended) {
			
			// Always two slots: without extended values both stay null; with them, slot 0 holds
			// the source values and slot 1 the latched values.
			final QualifiedValue[] ret = new QualifiedValue[2];
			
			if(isExtended) {
				
				final QualifiedValue[] source = new QualifiedValue[items.size()];
				final QualifiedValue[] latched = new QualifiedValue[items.size()];
				
				for(int i = 0; i< items.size(); i++) {
					
					source[i] = items.get(i).getSourceValue();
					// Rows without a connector at their index use the item's current value as the
					// latched value.
					if(connectors != null && i < connectors.size()) {
						latched[i] = connectors.get(i).getMutualValue();
					} else {
						latched[i] = items.get(i).getValue();
					}
				}
				
				ret[0] = new BasicQualifiedValue(source);
				ret[1] = new BasicQualifiedValue(latched);
			}
			
			return ret;
		}
	}
	
	
	/**
	 * Groups the rows of one async block item; hasChanged returns at the first row that reports a
	 * change.
	 */
	protected class BlockAsyncTriggerItem {
		
		List<EvaluationItem> items = new ArrayList<EvaluationItem>();
		
		public void addItem(EvaluationItem item) {
			items.add(item);
		}
		
		public boolean hasChanged() {
			
			for(EvaluationItem i : items) {
				if(i.hasChanged())
					return true;
			}
			
			return false;
		}
			
	}
}
