/*
 * Builds a group's configured items into evaluation items and runs them through two executors: one
 * evaluated on every cycle and one evaluated only when the trigger fires. configureForExecution
 * creates fresh tag and OPC subscription managers, then the trigger and handshakes, then the
 * executors, then the items, and finally starts everything. That order matters because sorting
 * items into run-always or triggered reads the trigger's dependent items, and placing the items
 * needs the executors to exist. Items are kept in a path tree keyed by tag path, so reads and
 * writes of group items resolve locally while other paths go to the gateway tag manager. Display
 * values are kept per configured-item index in a sorted map.
 */
package com.garvozo.factorysql.groups;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.GroupExecutionFlags;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.ItemEvaluationCollection;
import com.garvozo.factorysql.evaluation.comparison.ComparisonCollection;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.data.OpcSubscriptionManager;
import com.garvozo.factorysql.evaluation.itemexecutors.BasicItemExecutor;
import com.garvozo.factorysql.evaluation.itemexecutors.ExecutorCollection;
import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.factorysql.evaluation.items.EvaluationItem;
import com.garvozo.factorysql.evaluation.items.ExpressionGroupEvaluationItem;
import com.garvozo.factorysql.evaluation.items.OpcEvaluationItem;
import com.garvozo.factorysql.evaluation.items.SpecialModeEvaluationItem;
import com.garvozo.factorysql.evaluation.items.StaticValueEvaluationItem;
import com.garvozo.factorysql.evaluation.items.TagReferenceEvaluationItem;
import com.garvozo.factorysql.evaluation.triggers.AsyncTrigger;
import com.garvozo.factorysql.evaluation.triggers.ChainTrigger;
import com.garvozo.factorysql.evaluation.triggers.Trigger;
import com.garvozo.factorysql.evaluation.triggers.ValueTrigger;
import com.garvozo.factorysql.model.Handshake;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.PathTree;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.expressions.ConstantExpression;
import com.garvozo.ignition.common.expressions.ContextDelegateFunctionFactory;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.expressions.legacy.FSQLFunctionFactory;
import com.garvozo.ignition.common.expressions.parsing.ELParserHarness;
import com.garvozo.ignition.common.expressions.parsing.Parser;
import com.garvozo.ignition.common.expressions.parsing.StringParser;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.project.resource.ProjectResourceId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.sqltags.model.types.SQLQueryType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.config.properties.WellKnownTagProps;
import com.garvozo.ignition.common.tags.model.SecurityContext;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.model.event.TagChangeListener;
import com.garvozo.ignition.common.tags.paths.PropertyAlteredTagPath;
import com.garvozo.ignition.common.tags.paths.SourceAlteredTagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.tags.upgrade.LegacyTagPropUpgrader;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.gateway.expressions.DefaultDBExpressionFunctionProvider;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base implementation designed to deal with basic execution items (that
 * is, items that map directly to Values, Double or Integers).
 * 
 */
public abstract class AbstractItemExecutionGroup extends AbstractGroup {

	/**
	 * Shared by every instance, so each constructed group takes the next number; that number is
	 * built into the OPC subscription name, which keeps the names distinct across groups.
	 */
	private static AtomicInteger groupIDCounter = new AtomicInteger(0);
	
	// Executor ID constants
	protected static final String EXE_TAG_RA = "tag_ra";
	/**
	 * Keys under which instantiateExecutors registers the two executors; getRunAlwaysExecutor and
	 * getOnTrigExecutor look them up and cast the result to ItemEvaluationCollection.
	 */
	protected static final String EXE_TAG_OT = "tag_ot";
	/**
	 * Filled by registerReadableItem and cleared on every configureForExecution; doItemReadOrWrite
	 * and hasItemChanged consult it to resolve a path to a local item.
	 */
	protected final PathTree<TagPath, EvaluationItem> readableItems = new PathTree<TagPath, EvaluationItem>();

	/**
	 * Created on first use by getExecutors rather than in the constructor.
	 */
	private ExecutorCollection executors = null;

	// Execution items
	private ComparisonCollection runAlwaysComparisons = null;
	/**
	 * Both comparison collections are recreated in instantiateExecutors and stay null until the
	 * group is configured; getComparisonCollection picks between them.
	 */
	private ComparisonCollection onTrigComparisons = null;

	/**
	 * Built on first use and kept afterwards; configureForExecution does not reset it.
	 */
	private FunctionFactory groupFunctionFactory = null;

    /**
     * Assigned once in the constructor from the shared counter; opcSubscriptionName is derived
     * from it in instantiateSubscriptionManager.
     */
    private final int groupId;
    private String opcSubscriptionName;
    
    /**
     * Both managers are replaced on each configureForExecution and are null before the first one,
     * so subscribeOpc and subscribeTag need the group to be configured first.
     */
    private OpcSubscriptionManager opcSubManager;
    private TagSubscriptionManager tagSubManager;

	
	/**
	 * TreeMap keyed by the item's index in the configured item array; getLiveValues depends on the
	 * ascending key order to merge against its sorted extendedItems array.
	 */
	private final Map<Integer, LiveValueSource> liveValueSources = new TreeMap<Integer, LiveValueSource>();

	/**
	 * @param folder
	 * @param name
	 * @param resourceId
	 */
	protected AbstractItemExecutionGroup(String folder, String name, ProjectResourceId resourceId ) {
		super(folder, name, resourceId);
        // getAndIncrement hands the first group 0, the next 1, and so on, even when groups are
        // built on different threads.
        groupId = AbstractItemExecutionGroup.groupIDCounter.getAndIncrement();
	}

	
	public OpcSubscriptionManager getGroupOpcManager(){
		// Returns the same manager as getSubscriptionManager.
		return opcSubManager;
	}
	

	@Override
	public void subscribeOpc(OpcSubscriptionManager.GroupOpcSubscription subscription, boolean runAlways){
		// Delegates to the current OPC manager; the runAlways flag is passed through unchanged.
		opcSubManager.register(subscription, runAlways);
	}


	@Override
	public void subscribeTag(TagPath path, TagChangeListener listener){
		// Only records the listener; TagSubscriptionManager.startup makes the actual gateway
		// subscription.
		tagSubManager.register(path, listener);
	}
	
	
	/**
	 * Check to see if a given tag path <b>might</b> be an item tag...<br>
	 *    If no source is set on the tag path.<br>
	 *    If the tag path is a relative tag path<br>
	 *    If the tag path is under the group root
	 * @param path
	 * @return true if the item might be a group tag instead of a root level tag.
	 */
	protected boolean isPossibleGroupTag(TagPath path){
		// Any one condition is enough, so a sourceless path outside the group root still counts;
		// callers must cope with it not being found in readableItems.
		return StringUtils.isBlank(path.getSource()) 
				|| TagPathParser.isRelativePath(path)
				|| ModuleMeta.GROUP_ROOT.isAncestorOf(path);
	}

	/**
	 * Handles reads and writes for the group. A path with a blank source or a relative path is
	 * ambiguous: it tries the local item first and falls back to the gateway. A path under the
	 * group root is tried only locally, and any other path only at the gateway. Exceptions are
	 * caught and become an Error_Exception quality that carries the message.
	 */
	@SuppressWarnings("unchecked")
	protected QualifiedValue doItemReadOrWrite(TagPath item, Object v, boolean isWrite, boolean unlatched){
		boolean ambiguous = StringUtils.isBlank(item.getSource()) || TagPathParser.isRelativePath(item);
		boolean isGroup = ModuleMeta.GROUP_ROOT.isAncestorOf(item);
		
		QualifiedValue ret = null;
		
		try {
			if(log.isDebugEnabled())
				log.debug(String.format("Reading item '%s', group tag=%s, abiguous=%s", item, isGroup, ambiguous));
				
			// Local lookup: a hit sets ret, which stops the gateway fallback below.
			if(ambiguous || isGroup) {
				EvaluationItem ei = readableItems.get(item);
				
				if(ei != null) {
					if(isWrite) {
						QualityCode qc = null;
						try {
                            // The value is coerced to the item's Java type before writing; a
                            // ClassCastException becomes Error_TypeConversion instead of
                            // propagating.
                            Object coerced = TypeUtilities.coerceNullSafe(v, ei.getDataType().getJavaType());
                            qc = ei.writeImmediate(coerced);
                        } catch(ClassCastException cce) {
                            qc = QualityCode.Error_TypeConversion;
                        }

                        // Write results carry only a quality and no value.
                        ret = new BasicQualifiedValue(null, qc);
	
					} else {
						// An unlatched read returns the item's source value; a latched read
						// returns its current value.
						ret = unlatched ? ei.getSourceValue() : ei.getValue();
					}
				}
			}
			
			// A group-root path with no local item skips this block and ends as NOT_FOUND; an
			// ambiguous path that missed locally is tried at the gateway.
			if(ret == null && (ambiguous || !isGroup)) {
				if(isWrite) {
					// Blocks on the async write future and takes the single result, writing under
					// the system security context to the default-adjusted path.
					QualityCode qc = getGatewayContext().getTagManager().writeAsync(
							Collections.<TagPath>singletonList(getDefaultAdjustedTagPath(item)),
							Collections.singletonList(v), 
							SecurityContext.systemContext()).get().get(0);
					
					ret = new BasicQualifiedValue(null, qc);
					
				} else {
					// The same blocking pattern as the write, returning the gateway's qualified
					// value for the single path.
					ret = getGatewayContext().getTagManager().readAsync(
							Collections.<TagPath>singletonList(getDefaultAdjustedTagPath(item)),
							SecurityContext.systemContext()).get().get(0);
				}
			}
			
		} catch(Exception e) {
			log.warn(String.format("Error reading item '%s'", item), e);
			return new BasicQualifiedValue(null, QualityCode.Error_Exception.derive(e.getMessage()));
		}
		
		// ret stays null only when no lookup produced anything, for example a group-root path with
		// no registered item.
		return ret == null ? QualifiedValue.NOT_FOUND.derive() : ret;
	}
	
	@Override
	protected QualifiedValue readItemValue(TagPath item) {
		// Latched read: the item's current value, not its raw source value.
		return doItemReadOrWrite(item, null, false, false);
	}
	
	@Override
	protected QualifiedValue readItemSourceValue(TagPath item) {
		// Unlatched read: the item's source value.
		return doItemReadOrWrite(item, null, false, true);
	}

	@Override
	protected boolean hasItemChanged(TagPath item) {
		// Only local items can report a change; an unknown path gives false rather than an error.
		EvaluationItem ei = readableItems.get(item);
		return ei == null ? false : ei.hasChanged();
	}
	
	
	
	/**
	 * Provide a means of writing back to a group item.
	 * @param item
	 * @param value
	 * @return
	 */
	@Override
	public QualityCode writeItemValue(TagPath item, Object value) {
		// Writes need a running group, while reads have no such check.
		if(!isStarted)
			throw new IllegalStateException("The group is not currently running.");

		return doItemReadOrWrite(item, value, true, false).getQuality();
	}
	
	public Date getLastEvaluationTime() {
		// Taken from the triggered-execution metric, so run-always cycles alone do not update it.
		return getExecutionMetrics().getLastTriggeredExecution();
	}
	
	public ItemConfig[] getConfiguredItems() {
		// May return null; instantiateItemsForExecution treats null as no items.
		return CommonGroupProperties.CONFIGURED_ITEMS.getValueFrom(getSettings());
	}
	
	
	public void addLiveValueSource(Integer id, LiveValueSource source) {
		// A second source at the same index replaces the first.
		liveValueSources.put(id, source);
	}

	protected ExecutorCollection getExecutors() {
		// Lazy creation means callers never see a null collection, although it holds no executors
		// until instantiateExecutors runs.
		if(executors == null)
			executors = new ExecutorCollection();

		return executors;
	}

	protected ItemEvaluationCollection getExecutor(boolean runAlways) {
		// true selects the run-always executor; note that getComparisonCollection uses the
		// opposite sense for its flag.
		return runAlways ? getRunAlwaysExecutor() : getOnTrigExecutor();
	}

	protected ItemEvaluationCollection getRunAlwaysExecutor() {
		return (ItemEvaluationCollection)getExecutors().get(EXE_TAG_RA);
	}

	protected ItemEvaluationCollection getOnTrigExecutor() {
		return (ItemEvaluationCollection)getExecutors().get(EXE_TAG_OT);
	}

	@Override
	public int getTagCount() {
		// Needs both executors to be registered, that is, the group must already be configured.
		return getRunAlwaysExecutor().getItemCount() + getOnTrigExecutor().getItemCount();
	}


	protected ComparisonCollection getComparisonCollection(boolean isTriggered) {
		// true selects the on-trigger collection and false the run-always one.
		return isTriggered ? onTrigComparisons : runAlwaysComparisons;
	}


	protected OpcSubscriptionManager getSubscriptionManager() {
		return opcSubManager;
	}


	public FunctionFactory getExpressionFunctionFactory() {
		if(groupFunctionFactory == null) {
			// Combines a gateway-context function factory with DB functions bound to the default
			// datasource in effect at the first call.
			groupFunctionFactory = new FSQLFunctionFactory(new ContextDelegateFunctionFactory(getGatewayContext()), 
					new DefaultDBExpressionFunctionProvider(getGatewayContext(), getDefaultDatasource()));
		}

		return groupFunctionFactory;
	}
	
	protected boolean isItemDefRunAlways(ItemConfig item) {
		// The item's own run-always setting; instantiateItemsForExecution also forces
		// trigger-related items into run-always.
		return CommonItemProperties.RUN_ALWAYS.getValueFrom(item.getProperties());
	}
	
	protected boolean isExpression(ItemConfig item) {
		
		TagDefinition def = CommonItemProperties.DRIVING_TAG_DEF.getValueFrom(item.getProperties());
		// An item counts as an expression only when its driving tag is a DB tag whose expression
		// type is not None; a missing definition or a static DB tag counts as a basic item.
		return def != null && def.getType() == TagType.DB && 
					!TypeUtilities.equals(ExpressionType.None, def.getAttribute(TagProp.ExpressionType).getValue());
	}
	
	@Override
	protected void prestartCheck() throws Exception {
	}
	

	@Override
	protected void configureForExecution() throws Exception {
		
		// The tag manager is created with the runner's default provider, which sourceless
		// subscription paths will use.
		tagSubManager = new TagSubscriptionManager(getRunner().getDefaultTagProvider());
		opcSubManager = instantiateSubscriptionManager();
		// The trigger must exist before items are instantiated, because its dependent items seed
		// the run-always set.
		configureTriggerAndHandshakes();
		// Clearing executors, readable items and live sources lets a reconfiguration start from an
		// empty state.
		getExecutors().clear();
		readableItems.clear();
		liveValueSources.clear();
		instantiateExecutors();
		instantiateItemsForExecution();
		// Runs last so that executors and subscriptions start only once every item is in place.
		initializeItemsForExecution();
	}

	protected OpcSubscriptionManager instantiateSubscriptionManager() {
		// Uses the explicit OPC rate in milliseconds when enabled; otherwise the group update rate
		// is converted with its units, so an update rate of 2 in seconds gives 2000.
		int rate = 0;
		if(CommonGroupProperties.USE_OPC_SUBRATE_MS.getValueFrom(getSettings())) {
			rate = CommonGroupProperties.OPC_SUBRATE_MS.getValueFrom(getSettings());
		} else {
			rate = TypeUtilities.toInteger(TimeUnits.toMillis(CommonGroupProperties.UPDATE_RATE.getValueFrom(getSettings()), CommonGroupProperties.UPDATE_UNITS.getValueFrom(getSettings())));
		}
		
		// Zero or a negative rate, for example an unset update rate, falls back to 5000 ms.
		if(rate <= 0) {
			log.error("OPC subscription rate was not properly set- defaulting to 5 seconds.");
			rate = 5000;
		}
		
		// Joins the module name, group id and rate with dots; group 3 at 1000 ms ends in
		// ".3.1000".
		opcSubscriptionName = String.format("%s.%d.%d", BundleUtil.get().getString("fsql.Module.Name"), groupId, rate);
		return new OpcSubscriptionManager(getGatewayContext(), opcSubscriptionName, rate,
										CommonGroupProperties.VALUE_SUBSCRIPTION_MODE.getValueFrom(getSettings()));		
	}
	
	/**
	 * set up the group's trigger. These triggers identify when a group evaluation will occur.
	 * @throws Exception
	 */
	protected void configureTriggerAndHandshakes() throws Exception {
		// Individual bits of the group flags choose the trigger parts and handshakes below.
		GroupExecutionFlags groupFlags = new GroupExecutionFlags(CommonGroupProperties.GROUP_EXECUTION_FLAGS.getValueFrom(getSettings()));
		Trigger trig = null;
		Handshake sh = null; // optional success handshake
		Handshake fh = null; // optional failure handshake

		// Flag 4 adds an AsyncTrigger configured from the flags and settings.
		if(groupFlags.hasFlag(4)) {
			AsyncTrigger asyncTrig = new AsyncTrigger();
			asyncTrig.configure(groupFlags, getSettings());
			trig = asyncTrig;
		}

		// check for Value Trigger
		if(groupFlags.hasFlag(2)) {
			// Flag 2 adds a value trigger; a blank or null trigger path aborts configuration with
			// an InvalidConfigurationExeception.
			ValueTrigger valTrig = new ValueTrigger(getLogger());
			String trigPath = CommonGroupProperties.TRIGGER_PATH.getValueFrom(getSettings());
			if(trigPath == null || "".equals(trigPath))
				throw new InvalidConfigurationExeception("fsql.exceptions.config.NoTriggerPath");

			TriggerMode trigMode = CommonGroupProperties.TRIGGER_MODE.getValueFrom(getSettings());
			// The parsed trigger path is rebased onto the group root source.
			valTrig.setSourcePath(
					new SourceAlteredTagPath(
							TagPathParser.parse(trigPath), 
							ModuleMeta.GROUP_ROOT.getSource()));

			// calculate the other trigger properties
			valTrig.setOneShot(groupFlags.hasFlag(16));
			valTrig.setPreventFirst(groupFlags.hasFlag(256));
			valTrig.setReset(groupFlags.hasFlag(32));
			valTrig.setResetValue(CommonGroupProperties.TRIGGER_RESET_VALUE.getValueFrom(getSettings()));

			// set the trigger mode (custom takes data from the properties)
			if(trigMode == TriggerMode.Custom) {
				// Custom mode takes the active value, the reset value and both comparison
				// operators from settings; any other mode is passed to setMode directly.
				valTrig.setCustomMode(CommonGroupProperties.TRIGGER_VALUE.getValueFrom(getSettings()),
									CommonGroupProperties.TRIGGER_RESET_VALUE.getValueFrom(getSettings()),
									CommonGroupProperties.TRIGGER_ACTIVE_COMPARE.getValueFrom(getSettings()),
									CommonGroupProperties.TRIGGER_INACTIVE_COMPARE.getValueFrom(getSettings()));
			} else {
				valTrig.setMode(trigMode);
			}

			// set trigger to the value trigger, or its chain to the granular trigger
			if(trig != null) {
				// With both flags set, the async trigger and the value trigger are chained.
				trig = new ChainTrigger(trig, valTrig);
			} else {
				trig = valTrig;
			}

		}

		// trig is null when neither flag is set, and the run-always set in
		// instantiateItemsForExecution then starts empty.
		setTrigger(trig);

		// Set the handshake if required
		if(groupFlags.hasFlag(64)) {
			// Flag 64 requires a success handshake path, and a blank one aborts configuration; the
			// path is rebased onto the group root source like the trigger.
			String tagPath = CommonGroupProperties.HANDSHAKE_PATH.getValueFrom(getSettings());
			if(tagPath == null || "".equals(tagPath))
				throw new InvalidConfigurationExeception("fsql.exceptions.config.NoSuccessHandshakePath");

			sh = new Handshake(
					new SourceAlteredTagPath(TagPathParser.parse(tagPath), ModuleMeta.GROUP_ROOT.getSource()), 
					CommonGroupProperties.HANDSHAKE_VALUE.getValueFrom(getSettings()));
		}

		// Called even when sh is null, which clears a handshake left from an earlier
		// configuration.
		setSuccessHandshake(sh);

		// Set the error handshake if required
		if(groupFlags.hasFlag(128)) {
			// Flag 128 does the same for the failure handshake.
			String tagPath = CommonGroupProperties.FAILURE_HANDSHAKE_PATH.getValueFrom(getSettings());
			if(tagPath == null || "".equals(tagPath))
				throw new InvalidConfigurationExeception("fsql.exceptions.config.NoFailureHandshakePath");

			fh = new Handshake(
					new SourceAlteredTagPath(TagPathParser.parse(tagPath), ModuleMeta.GROUP_ROOT.getSource()), 
					CommonGroupProperties.FAILURE_HANDSHAKE_VALUE.getValueFrom(getSettings()));
		}

		setFailureHandshake(fh);
	}

	
	/**
	 * The order of item instantiation is very important.<br>
	 * This method assumes several things about the configured items:<br>
	 * <ul>
	 * 	<li>Expressions are not dependent on other expressions</li>
	 * 	<li>Items may be dependent on expressions</li>
	 * </ul>
	 * @throws Exception
	 */
	protected void instantiateItemsForExecution() throws Exception {
		// Lowercased item name to evaluation item, handed to configureItemTarget in the final
		// pass.
		Map<String, ComparisonItem> configuredItems = new HashMap<String, ComparisonItem>();
		
		ItemConfig[] items = getConfiguredItems();
		EvaluationItem ei = null;
		
		List<EvaluationItem> evalItems = new ArrayList<EvaluationItem>();
		
		// Get triggered items (if any)
		// First collect all items that are included in the trigger function
		Set<TagPath> runAlways = new HashSet<TagPath>();
		// Items the trigger depends on start in the run-always set, so they are evaluated on every
		// cycle.
		if(getTrigger() != null) {
			runAlways.addAll(getTrigger().getDependentItems());
		}
		
		if(items != null) {
			Set<String> names = new HashSet<String>();
			Set<String> repeats = new HashSet<String>();
			
			List<ItemConfig> basicItems = new ArrayList<ItemConfig>();
			List<ItemConfig> exprItems = new ArrayList<ItemConfig>();
			
			Map<String, Integer> nameIndex = new HashMap<String, Integer>();
			
			// Splits items into basic and expression lists; nameIndex keeps the last array index
			// seen for each lowercased name.
			for(int i = 0;i < items.length;i++) {
				ItemConfig c = items[i];
				if(isExpression(c)) {
					exprItems.add(c);
				} else {
					basicItems.add(c);
				}

				if(c.getName() != null) {
					nameIndex.put(c.getName().toLowerCase(), i);
				}
			}
			// Basic items are visited before expressions, so evalItems, and therefore the addItem
			// order into the executors, keeps basic items ahead of expression items, which the
			// method's documented assumption that items may depend on expressions relies on.
			Iterator<ItemConfig> itr = Iterators.concat(basicItems.iterator(), exprItems.iterator());
			while(itr.hasNext()) {
				ItemConfig ic = itr.next();
				String nameKey = null;
				if(ic.getName() != null) {
					nameKey = ic.getName().toLowerCase();
				
					// Duplicates are detected case-insensitively and recorded with their original
					// spelling; every duplicate is still instantiated.
					if(names.contains(nameKey)) {
						repeats.add(ic.getName());
					} else {
						names.add(nameKey);
					}
				}
				
				ei = instantiateItemForExecution(ic);
				// A null item is skipped after a warning and gets no live value source and no
				// executor.
				if(ei == null) {
					reportWarningMessage("fsql.group.warn.InvalidItemConfig", ic.getName());
				} else {
					evalItems.add(ei);
					// Items whose names differ only in case overwrite each other here, and the
					// later one wins.
					configuredItems.put(ei.getName().toLowerCase(), ei);

					// A nameless item has a null nameKey, which HashMap.get maps to null, so it
					// gets no live value source.
					Integer lvPos = nameIndex.get(nameKey);
					if(lvPos != null) {
						addLiveValueSource(lvPos, new ComparisonItemLiveValueSource(ei));
					}
					
					boolean isRunAlways = isItemDefRunAlways(ic);
					// Example: if the trigger depends on item A's path and A depends on B, then
					// A's path is already in the set, so A stays run-always and B's path is added
					// as well.
					if(isRunAlways || runAlways.contains(ei.getItemTagPath())) {
						runAlways.add(ei.getItemTagPath());
						
						// also add the item's dependents to the runAlways list if the item is included in the trigger
						for(TagPath p : ei.getDependentItems()) {
							runAlways.add(p);
						}
					}
				}
			}

			
			
			if(!repeats.isEmpty()) {
				reportWarningMessage("fsql.group.warn.MultipleNameDefinitions", repeats.toString());
			}
			
			// Items are placed only after the whole loop, so paths added to runAlways late in the
			// loop still affect earlier items.
			for(EvaluationItem iei : evalItems) {
				registerReadableItem(iei);
				getExecutor(runAlways.contains(iei.getItemTagPath())).addItem(iei);
			}
			
			// A second pass in the original array order lets a subclass link targets, using the
			// full name-to-item map.
			for(int i = 0; i < items.length;i++) {
				ItemConfig ic = items[i];
				
				// configure special target options if they exist
				ComparisonItemConnector connector = configureItemTarget(ic, configuredItems);
				if(connector != null) {
					String key = ic.getName().toLowerCase();

					Integer lvPos = nameIndex.get(key);
					// The connector is attached to the item's live value source, so the live view
					// shows the connector's mutual value instead of the item's value.
					LiveValueSource src = lvPos == null ? null : liveValueSources.get(lvPos);

					if(src != null && src instanceof ComparisonItemLiveValueSource) {
						((ComparisonItemLiveValueSource)src).setConnector(connector);
					}
				}
			}
		}
		
	}


	protected void registerReadableItem(EvaluationItem ei) {
		// A later item with the same tag path replaces the earlier one.
		readableItems.put(ei.getItemTagPath(), ei);
	}


	/**
	 * Record mode is insert
	 * @return
	 */
	protected boolean isInsert(){
		RecordMode selMode = CommonGroupProperties.REC_MODE.getValueFrom(getSettings());
		// Only the two insert record modes count; any other mode, including null, gives false.
		return selMode == RecordMode.INSERT_ALL || 
				selMode == RecordMode.INSERT_CHANGED;
	}


	/**
	 * Pull and resolve item comparison mode
	 * @param item 
	 * @return
	 */
	protected ItemComparisonMode getItemComparisonMode(ItemConfig item) {
		ItemComparisonMode mode;
		
		// If this is a grouptag_action or in insert mode, default to one way.  Otherwise get from item or fall back to default.
		if(item.getTypeKey().equals("grouptag_action")
				|| isInsert()) {
			mode = ItemComparisonMode.ONEWAY_PRIMARY;
		} else {
			mode = CommonItemProperties.COMPARISON_MODE.getValueFrom(item.getProperties());
			// An item set to INHERITED takes the group-level comparison mode instead.
			if(mode == ItemComparisonMode.INHERITED) {
				mode = CommonGroupProperties.ITEM_COMPARISON_MODE.getValueFrom(getSettings());
			}
		}
		return mode;
	}

	/**
	 * initialize the configured items
	 * @throws Exception
	 */
	protected void initializeItemsForExecution() throws Exception {
		// Executors initialize before either subscription manager starts, so subscriptions
		// registered up to that point are included in startup.
		getExecutors().initialize();
		opcSubManager.startup();
		tagSubManager.startup();
	}

	
	/**
	 * 
	 * @param quality the quality to assign to the items upon shutdown
	 */
	protected void uninitializeItems(QualityCode quality) {
		// The reverse of initializeItemsForExecution: executors first, then both subscription
		// managers.
		getExecutors().uninitialize();
		opcSubManager.shutdown();
		tagSubManager.shutdown();
	}

	/**
	 * Derivable method to configure a comparison item's target based on the item configuration.
	 * @param sourceConfig the configuration of the item
	 * @param configuredItems the map of names to comparison items of the items configured in this group
	 * @return the connector if applicable, null if no connector was set.
	 */
	protected ComparisonItemConnector configureItemTarget(ItemConfig sourceConfig, Map<String, ComparisonItem> configuredItems) {
		// The base version creates no connectors; subclasses override it to link an item to a
		// target.
		return null;
	}

	/**
	 * Builds one item from its type key: a tag reference, or an OPC, static or expression item
	 * from the driving tag definition. The result may be wrapped for special modes.
	 */
	protected EvaluationItem instantiateItemForExecution(ItemConfig item) {
		EvaluationItem st = null;
		
		String name = CommonItemProperties.NAME.getValueFrom(item.getProperties());
		DataType dType = CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(item.getProperties());
		// allowNulls is true unless COERCE_FROM_TAG is explicitly true, so an unset setting allows
		// nulls.
		boolean allowNulls = !BooleanUtils.isTrue(CommonGroupProperties.COERCE_FROM_TAG.getValueFrom(getSettings()));

		TagProp valueProperty = CommonItemProperties.VALUE_PROPERTY.getValueFrom(item.getProperties());
		
		
		// A tag reference path is parsed against the default provider; when it names no property
		// or the Value property while the item asks for another one, the path is switched to that
		// property.
		if(item.getTypeKey().equals("grouptag_sqltref")) {
			String tagPath = CommonItemProperties.DRIVING_TAG_PATH.getValueFrom(item.getProperties());
			
			try {
				TagPath o = (TagPath)TagPathParser.parse(getRunner().getDefaultTagProvider(), tagPath);
				
				Property<?> prop = o.getProperty();
				
				if((prop == null || WellKnownTagProps.Value.equals(prop)) && !TagProp.Value.equals(valueProperty))
					o = new PropertyAlteredTagPath(o, valueProperty);
				

				st = new TagReferenceEvaluationItem(this, name, o, allowNulls, dType);
				
			} catch(Exception e) {
				// On a parse failure st stays null, so no tag reference item is created.
				reportErrorMessage("fsql.exceptions.config.ReferencedTagPathParseError", e, tagPath, item.getName());
			}
		} else {
			// Other type keys need a driving tag definition; without one st stays null.
			TagDefinition def = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF); 
			if(def != null) {
				// The scaler is configured from the definition after it passes through the legacy
				// upgrader.
				ValueScaler scaler = ValueScaler.configure(LegacyTagPropUpgrader.upgradeLegacyDefinition(def, false));
				
				// A blank item name falls back to the tag definition's name.
				name = StringUtils.defaultIfBlank(name, def.getName());
				
				AlarmConfiguration alarmConfig = def.getAlarmStates();
				
				if(def.getType() == TagType.OPC) {
					String server = (String)def.getAttribute(TagProp.OPCServer).getValue();
					String itemPath = (String)def.getAttribute(TagProp.OPCItemPath).getValue();
					
					st = new OpcEvaluationItem(this, name, 
							server, itemPath, 
							allowNulls, dType, 
							valueProperty,
							scaler,
							alarmConfig);
				} else if(def.getType() == TagType.DB) {
					ExpressionType et = (ExpressionType)TypeUtilities.coerceGeneric(def.getAttribute(TagProp.ExpressionType).getValue(), ExpressionType.class);
					// A DB tag with no expression becomes a static item holding the definition's
					// current value.
					if(et == ExpressionType.None) {
						// "Database" defined, but no expression; static value
						st = new StaticValueEvaluationItem(this, name, allowNulls, dType, def.getCurrentValue(), scaler);
					} else if(et == ExpressionType.Expression || et == ExpressionType.SQL_Query) {
						// The plain expression type uses the EL parser and the SQL query type uses
						// the string parser; both feed the same parse context.
						Object o = et == ExpressionType.Expression ? new ELParserHarness() : new StringParser();
						Expression expr = null;
						Set<TagPath> dependencies = null;
						
						try {
							AbstractGroup.GroupExpressionParseContext ctx = getNewExpressionParseContext();
							expr = ((Parser) o).parse((String)def.getAttribute(TagProp.Expression).getValue(), ctx);
							
							// Only dependencies that might be group items are kept, rebased onto
							// the group root source, and passed to the item.
							dependencies = ctx.getDependencies().stream()
									.filter(this::isPossibleGroupTag)
									.map(tp -> new SourceAlteredTagPath(tp, ModuleMeta.GROUP_ROOT.getSource()))
									.collect(Collectors.toSet());
							
							if(et == ExpressionType.SQL_Query) {
								String ds = TypeUtilities.toString(def.getAttribute(TagProp.SQLBindingDatasource).getValue());
								SQLQueryType qt = (SQLQueryType)TypeUtilities.coerceGeneric(def.getAttribute(TagProp.QueryType).getValue(), SQLQueryType.class);
								
								// A blank binding datasource falls back to the group's default
								// datasource.
								if(StringUtils.isBlank(ds))
									ds = getDefaultDatasource();
								
								expr = new ExpressionGroupEvaluationItem.SqlExecuteExpression(expr, ds, qt, dType.isArray());
							}
						} catch(Exception e) {
							// A parse error does not drop the item: it becomes a constant null
							// with Error_Configuration quality, so it still exists and reports the
							// error.
							reportErrorMessage("fsql.exceptions.config.ExpressionParseError", e, name);
							expr = new ConstantExpression(null, QualityCode.Error_Configuration.derive(e.getMessage()));
						}
						
						st = new ExpressionGroupEvaluationItem(this, name, allowNulls, dType, expr, dependencies, scaler, alarmConfig);
					}
				}
			}
		}

		// Every branch, including a null st, passes through the special-mode check.
		return applySpecialModeSettings(item, st);
	}

	/**
	 * Check for special mode flags (hourmeter/accumulator) and apply if necessary
	 * @param item
	 * @param evalItem
	 * @return evalItem if no special mode applied, otherwise a new SpecialModeEvaluationItem wrapping the original evaluation item
	 */
	protected EvaluationItem applySpecialModeSettings(ItemConfig item, EvaluationItem evalItem) {
		MetaPropertyCollection itemProps = item.getProperties();
		// Nothing is wrapped unless the execution flags property is explicitly set.
		if( itemProps.isSet(CommonItemProperties.ITEM_EXEC_FLAGS) ) {
			ItemExecutionFlags flags = new ItemExecutionFlags(CommonItemProperties.ITEM_EXEC_FLAGS.getValueFrom(item.getProperties()));
			
			// Flag 2 or flag 1 wraps the item in a SpecialModeEvaluationItem.
			if(flags.hasFlag(2)
					|| flags.hasFlag(1)){
				
				ValueTrigger resetTrigger = null;
				// Flag 16 adds a reset trigger; a blank or unparsable path only logs a warning,
				// and the item is still wrapped without a reset trigger.
				if(flags.hasFlag(16)){
					String trigPathStr = CommonItemProperties.METER_RESET_TAG_PATH.getValueFrom(itemProps);
					TagPath trigPath = StringUtils.isBlank(trigPathStr) ? null : TagPathParser.parseSafe(trigPathStr);
					
					if(trigPath == null){
						getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.config.NoMeterResetPath"));
					} else {
						// relative paths are resolved against the group root
						if(TagPathParser.isRelativePath(trigPath)) {
							// A relative reset path is resolved against the group root.
							trigPath = TagPathParser.derelativize(trigPath, ModuleMeta.GROUP_ROOT);
						}
						
						resetTrigger = new ValueTrigger(getLogger());
						resetTrigger.setSourcePath(trigPath);
						// The reset trigger is one-shot and custom, using only the active value
						// and comparison, with null for the reset parts.
						resetTrigger.setOneShot(true);
						resetTrigger.setCustomMode(CommonItemProperties.METER_RESET_VALUE.getValueFrom(itemProps),
													null,
													CommonItemProperties.METER_RESET_COMPARE.getValueFrom(itemProps),
													null);
					}
				}
				
				
				evalItem = new SpecialModeEvaluationItem(evalItem, item.getItemDataType(), 
						flags, 
						item.getPropertyValue(CommonItemProperties.HOURMETER_UNITS),
						resetTrigger);
			}
		}
		
		return evalItem;
	}

	/**
	 * Instantiate the executor(s) to be used by this group.
	 * @throws InvalidConfigurationExeception 
	 */
	protected void instantiateExecutors() throws InvalidConfigurationExeception {
		// The run-always executor is registered with false and the on-trigger executor with true;
		// the comparison collections are rebuilt here, discarding earlier ones.
		getExecutors().addExecutor(EXE_TAG_RA, createRunAlwaysExecutor(), false);
		getExecutors().addExecutor(EXE_TAG_OT, createOnTriggerExecutor(), true);
		runAlwaysComparisons = new ComparisonCollection();
		onTrigComparisons = new ComparisonCollection();
	}

	
	/**
	 * return a new (unstarted) run always executor.
	 */
	protected ItemExecutor createRunAlwaysExecutor() {
		// The OPC manager's pre-trigger step runs before the base pre-evaluation of the run-always
		// items.
		return new BasicItemExecutor(true) {
			@Override
			public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {
				// pre trigger execution
				getSubscriptionManager().executePreTrigger();
				super.preEvaluate(context);
			}
		};
	}
	
	/**
	 * return a new (unstarted) on trigger executor.
	 */
	protected ItemExecutor createOnTriggerExecutor() {
		// The post-trigger OPC step runs before the triggered items' base pre-evaluation.
		return new BasicItemExecutor(false) {
			
			@Override
			public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {
				// post trigger execution
				getSubscriptionManager().executePostTrigger();
				super.preEvaluate(context);
			}
		};
	}
	

	/**
	 * uninitialize the items.
	 * @param shutdownQuality 
	 */
	@Override
	protected void internalStopExecution(QualityCode shutdownQuality) throws Exception {
		// Stops the items and subscriptions, then drops the trigger and executors; a later start
		// goes through configureForExecution again.
		uninitializeItems(shutdownQuality);
		setTrigger(null);
		getExecutors().clear();
	}
		
		
	/***************************************************************************
	 * Public interface:
	 ***************************************************************************/

	@Override
	public Map<Integer, QualifiedValue[]> getLiveValues(int[] extendedItems) {
		// Walks the sorted sources alongside the sorted extendedItems array. Example: sources at
		// 0, 2 and 5 with extendedItems {5, 2}, sorted to {2, 5}: source 0 is not extended, source
		// 2 matches, source 5 moves the index to 5 and matches.
		Map<Integer, QualifiedValue[]> ret = new HashMap<Integer, QualifiedValue[]>();
		
		int i = 0;
		
		// if the live values are nonexistant
		if(liveValueSources == null) {
			return null;
		}
		
		// Sorts the caller's array in place.
		if(extendedItems != null)
			Arrays.sort(extendedItems);
		
		for(Map.Entry<Integer, LiveValueSource> s : liveValueSources.entrySet()) {
			while(extendedItems != null && i < extendedItems.length && s.getKey().intValue() > extendedItems[i])
				i++;
			
			boolean isExtended = !(extendedItems == null || i >= extendedItems.length) && s.getKey().intValue() == extendedItems[i];
			
			QualifiedValue[] v = s.getValue().getLiveValues(isExtended);
			
			// Sources that return null are left out of the map.
			if(v != null)
				ret.put(s.getKey(), v);
		}
		
		return ret;
	}

	
	/***************************************************************************
	 * Group Implementation:
	 ***************************************************************************/
	
	
	@Override
	protected void prepareEvaluation(GroupEvaluationContext context) throws Exception{
		// Executors are reset at the start of every evaluation.
		getExecutors().resetExecutors();
	}
	

	@Override
	protected void runAlwaysPreEvaluation(GroupEvaluationContext context) throws Exception {
		reportDebugMessage("fsql.group.debug.PreTriggerEval");
		// Run-always items are pre-evaluated, then the run-always comparisons execute.
		getExecutors().preEvaluate(context, false);
		// Execute the always comparisons
		getComparisonCollection(false).execute();
	}

	@Override
	protected void runAlwaysPostEvaluation(GroupEvaluationContext context) throws Exception {
		// Post-evaluation of the run-always pass.
		getExecutors().postEvaluate(context, false);
	}


	@Override
	protected void onTriggerPreEvaluation(GroupEvaluationContext context) throws Exception {
		reportDebugMessage("fsql.group.debug.PostTriggerEval");
		// The same sequence as the run-always pass, applied to the triggered items and
		// comparisons.
		getExecutors().preEvaluate(context, true);
		getComparisonCollection(true).execute();
	}

	@Override
	protected void onTriggerPostEvaluation(GroupEvaluationContext context) throws Exception {
		// Post-evaluation of the triggered pass.
		getExecutors().postEvaluate(context, true);
	}
	
	public Logger getTagErrorLogger() {
		// Tag errors go to the group's ordinary logger.
		return getLogger();
	}

	/**
	 * Special value source type allowing for comparison item data to be retrieved for the live value table easily.
	 * 
	 */
	public static class ComparisonItemLiveValueSource implements LiveValueSource {
		/**
		 * The item is set once at construction; the connector may be attached later by
		 * instantiateItemsForExecution.
		 */
		private final ComparisonItem item;
		private ComparisonItemConnector connector;
		
		public ComparisonItemLiveValueSource(ComparisonItem item) {
			super();
			this.item = item;
		}

		/**
		 * @param connector the connector
		 */
		public void setConnector(ComparisonItemConnector connector) {
			this.connector = connector;
		}

		/**
		 *  NOTE- Attributes are not returned here.
		 */
		@Override
		public QualifiedValue[] getLiveValues(boolean isExtended) {
			// Slot 0 holds the item's source value; slot 1 holds the item's value, or the
			// connector's mutual value when one is attached.
			QualifiedValue[] ret = new QualifiedValue[2];
			
			ret[0] = item == null ? null : new BasicQualifiedValue(item.getSourceValue());
			
			if(connector == null)
				ret[1] = item == null ? null : new BasicQualifiedValue(item.getValue());
			else
				ret[1] = new BasicQualifiedValue(connector.getMutualValue()); 

			return ret;
		}

	}
	
	/**
	 * Collects listeners until startup, then subscribes every tag listener at the gateway in one
	 * call, and unsubscribes the same pairs on shutdown.
	 */
	protected class TagSubscriptionManager {
		/**
		 * A HashMultimap allows several listeners per path but collapses a repeated
		 * path-and-listener pair.
		 */
		Multimap<TagPath, TagChangeListener> tagListeners = HashMultimap.create();
		Multimap<TagPath, TagChangeListener> itemListeners = HashMultimap.create();
		
		String defaultProvider;
		
		public TagSubscriptionManager(String defaultTagProvider) {
			defaultProvider = defaultTagProvider;
		}
		
		public void register(TagPath path, TagChangeListener listener) {
			// A path under the group root is stored apart with a warning and is never subscribed
			// at the gateway.
			if(ModuleMeta.GROUP_ROOT.isAncestorOf(path)) {
				itemListeners.put(path, listener);
				log.warn("Attempting to subscribe to group item: " + path.toString());
				return;
			}
			
			// A sourceless path takes the default provider, so equal paths registered with and
			// without a source become one key.
			if(StringUtils.isBlank(path.getSource()))
				path = new SourceAlteredTagPath(path, defaultProvider);
			
			tagListeners.put(path, listener);
		}
		
		public void startup() {
			List<TagPath> paths = new ArrayList<TagPath>();
			
			List<TagChangeListener> listeners = new ArrayList<TagChangeListener>();
			
			// The two lists are parallel: position i pairs a path with its listener, and a path
			// with several listeners appears several times.
			for(Map.Entry<TagPath, TagChangeListener> e : tagListeners.entries()) {
				paths.add(e.getKey());
				listeners.add(e.getValue());
			}
			
			// Subscribes asynchronously and does not wait for completion.
			getGatewayContext().getTagManager().subscribeAsync(paths, listeners);
		}
		
		public void shutdown() {
			List<TagPath> paths = new ArrayList<TagPath>();
			
			List<TagChangeListener> listeners = new ArrayList<TagChangeListener>();
			
			for(Map.Entry<TagPath, TagChangeListener> e : tagListeners.entries()) {
				paths.add(e.getKey());
				listeners.add(e.getValue());
			}
			
			// Unsubscribes the same pairs; the maps keep their entries, but the next
			// configureForExecution replaces the manager.
			getGatewayContext().getTagManager().unsubscribeAsync(paths, listeners);
		}
	}

}
