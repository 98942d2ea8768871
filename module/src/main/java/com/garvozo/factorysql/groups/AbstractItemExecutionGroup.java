/*
 * Builds and runs groups whose items take their values from OPC items, tag references, static
 * values, expressions, SQL queries and named queries. configureForExecution is the entry point. It
 * creates the tag and OPC subscription managers and builds the trigger and handshakes. It then
 * turns the configured ItemConfig array into evaluation items and splits them between a run-always
 * executor and an on-trigger executor. Each item is also registered in readableItems by its tag
 * path and exposed through position-keyed live value sources. During a cycle, the run-always and
 * on-trigger pre and post evaluation hooks delegate to the executors and their comparison
 * collections. Reads and writes by path go to local items for group or ambiguous paths, and
 * otherwise through the gateway tag manager.
 */
package com.garvozo.factorysql.groups;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.AsyncTriggerMode;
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
import com.garvozo.ignition.common.db.namedquery.NamedQuery;
import com.garvozo.ignition.common.db.namedquery.NamedQueryManager;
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
import com.garvozo.ignition.common.resourcecollection.ResourceId;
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
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base class for groups that are driven by tag values. These groups share the ability to subscribe to OPC or tag
 * values, trigger and handshake with tag values, and execute expressions based on those values.
 */
public abstract class AbstractItemExecutionGroup extends AbstractGroup {

    /**
     * Shared by every instance, so each constructed group gets a distinct id, which later becomes
     * part of its OPC subscription name.
     */
    private static AtomicInteger groupIDCounter = new AtomicInteger(0);

    /**
     * Keys under which instantiateExecutors registers the two executors; getRunAlwaysExecutor and
     * getOnTrigExecutor look them up by these same strings, so the two must stay in step.
     */
    protected static final String EXE_TAG_RA = "tag_ra";
    protected static final String EXE_TAG_OT = "tag_ot";

    /**
     * Evaluation items indexed by their item tag path. Filled by registerReadableItem during
     * instantiateItemsForExecution, cleared on every reconfiguration, and consulted by
     * doItemReadOrWrite and hasItemChanged to resolve group-local paths.
     */
    protected final PathTree<TagPath, EvaluationItem> readableItems = new PathTree<>();

    /**
     * Created lazily by getExecutors and then reused; configuration and stop clear its contents
     * rather than replacing it.
     */
    private ExecutorCollection executors = null;
    /**
     * Both comparison collections stay null until instantiateExecutors creates them, and they are
     * recreated on each configuration.
     */
    private ComparisonCollection runAlwaysComparisons = null;
    private ComparisonCollection onTrigComparisons = null;
    /**
     * Built on first use by getExpressionFunctionFactory and kept for the life of the group
     * instance.
     */
    private FunctionFactory groupFunctionFactory = null;

    private final int groupId;
    /**
     * The subscription name and both managers are only set by configureForExecution, so
     * subscribeOpc, subscribeTag and the start/stop calls depend on that having run first.
     */
    private String opcSubscriptionName;
    private OpcSubscriptionManager opcSubManager;
    private TagSubscriptionManager tagSubManager;

    /**
     * Keyed by an item's index in the configured items array. The TreeMap keeps keys ascending,
     * which lets getLiveValues match them against a sorted index array in a single pass.
     */
    private final Map<Integer, LiveValueSource> liveValueSources = new TreeMap<Integer, LiveValueSource>();

    protected AbstractItemExecutionGroup(String folder, String name, ResourceId resourceId) {
        super(folder, name, resourceId);
        // getAndIncrement gives the first group id 0, the next 1, and so on, across all
        // subclasses.
        groupId = groupIDCounter.getAndIncrement();
    }

    /**
     * Exposes the OPC subscription manager of this group to objects not involved in actual evaluation.
     *
     * @return the OPC subscription manager associated with this group (may be null).
     */
    public OpcSubscriptionManager getGroupOpcManager() {
        return opcSubManager;
    }

    /**
     * Used during a subscription operation to register for a subscription to a group tag or remote OPC item.
     *
     * @param subscription the OPC item to subscribe to.
     * @param runAlways    if true, then the item has been determined to be needed for items that will always be evaluated
     *                     during a group's run cycle.
     */
    public void subscribeOpc(OpcSubscriptionManager.GroupOpcSubscription subscription, boolean runAlways) {
        // Delegates to the manager created in instantiateSubscriptionManager; runAlways tells the
        // manager whether the item is read before the trigger is evaluated.
        opcSubManager.register(subscription, runAlways);
    }

    public void subscribeTag(TagPath path, TagChangeListener listener) {
        // Registrations are only collected here; they reach the tag manager when
        // TagSubscriptionManager.startup runs during initializeItemsForExecution, which subscribes
        // whatever has been registered at that moment.
        tagSubManager.register(path, listener);
    }

    protected boolean isPossibleGroupTag(TagPath path) {
        // A path may name a group item when it has no source, is relative, or sits under
        // GROUP_ROOT. For example, a path with a blank source qualifies, while one with an
        // explicit non-group source that is neither relative nor under the root does not. Used to
        // filter expression dependencies.
        return (StringUtils.isBlank(path.getSource()))
                || TagPathParser.isRelativePath(path)
                || ModuleMeta.GROUP_ROOT.isAncestorOf(path);
    }

    /**
     * If the specified item path represents a locally evaluated item, reads or writes that item. Otherwise
     * reads or writes the item through the standard tag architecture. Used by the implementation of methods like
     * {@link #readItemValue} and {@link #readItemSourceValue}.
     *
     * @param item    the item path to read the value of.
     * @param value   the value to write; ignored for reads.
     * @param isWrite true if a write operation should be executed, false for a read operation.
     * @param forEvalLocalOnly if true, a locally evaluated item returns its source (unlatched) value instead of its value.
     * @return the value of the item at the given path.
     */
    protected QualifiedValue doItemReadOrWrite(TagPath item, Object value, boolean isWrite, boolean forEvalLocalOnly) {
        // A path with no source or a relative path could mean either a group item or a real tag,
        // so it is tried locally first and then sent to the tag manager.
        boolean ambiguous = (StringUtils.isBlank(item.getSource())) || (TagPathParser.isRelativePath(item));
        boolean isGroup = ModuleMeta.GROUP_ROOT.isAncestorOf(item);
        QualifiedValue ret = null;

        try {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Reading item '%s', group tag=%s, abiguous=%s", item, isGroup, ambiguous));
            }

            if (ambiguous || isGroup) {
                // Only items registered by registerReadableItem are found here; paths not in the
                // tree leave ret null.
                EvaluationItem ei = readableItems.get(item);
                if (ei != null) {
                    if (isWrite) {
                        QualityCode qc;
                        try {
                            // The value is coerced to the Java type of the item's data type before
                            // writing. A ClassCastException becomes Error_TypeConversion rather
                            // than an exception, and a write result carries only the quality with
                            // a null value.
                            Object coerced = TypeUtilities
                                    .coerceNullSafe(value, ei.getDataType().getJavaType());
                            qc = ei.writeImmediate(coerced);
                        } catch (ClassCastException cce) {
                            qc = QualityCode.Error_TypeConversion;
                        }
                        ret = new BasicQualifiedValue(null, qc);
                    } else {
                        // forEvalLocalOnly selects the item's source value over its value; for
                        // paths resolved by the tag manager the flag makes no difference.
                        ret = (forEvalLocalOnly) ? ei.getSourceValue() : ei.getValue();
                    }
                }
            }
            // Falls through to the tag manager when nothing local answered and the path is
            // ambiguous or clearly not a group path. A path under GROUP_ROOT with no registered
            // item is never sent to the tag manager and ends as NOT_FOUND.
            if (ret == null && (ambiguous || !isGroup)) {
                // Uses the security context bound to the calling thread, or the system context
                // when none is bound.
                SecurityContext securityContext = Optional.ofNullable(SecurityContext.THREAD_LOCAL.get()).orElse(SecurityContext.systemContext());
                if (isWrite) {
                    // The asynchronous write is awaited with get(), so this call blocks until the
                    // tag manager answers; the quality of the single path is taken from index 0.
                    QualityCode qc = getGatewayContext()
                            .getTagManager()
                            .writeAsync(
                                    Collections.singletonList(getDefaultAdjustedTagPath(item)),
                                    Collections.singletonList(value), securityContext)
                            .get().get(0);
                    ret = new BasicQualifiedValue(null, qc);
                } else {
                    // Same blocking pattern as the write: one adjusted path is read and the first
                    // result returned as is.
                    ret = getGatewayContext()
                            .getTagManager()
                            .readAsync(Collections.singletonList(getDefaultAdjustedTagPath(item)), securityContext)
                            .get().get(0);

                }
            }
        } catch (Exception e) {
            // Every failure, including one from waiting on the futures, is logged and turned into
            // an Error_Exception value carrying the message; nothing is rethrown to the caller.
            log.warn(String.format("Error reading item '%s'", item), e);
            return new BasicQualifiedValue(null, QualityCode.Error_Exception.derive(e.getMessage()));
        }
        // A null here means the path was a group path with no local item, so the caller gets a
        // NOT_FOUND value rather than null.
        return (ret == null) ? QualifiedValue.NOT_FOUND.derive() : ret;
    }

    protected QualifiedValue readItemValue(TagPath item) {
        return doItemReadOrWrite(item, null, false, false);
    }

    /**
     * For a locally evaluated item this returns the source value; for anything resolved through
     * the tag manager it matches readItemValue.
     */
    protected QualifiedValue readItemSourceValue(TagPath item) {
        return doItemReadOrWrite(item, null, false, true);
    }


    protected boolean hasItemChanged(TagPath item) {
        // Paths that are not registered local items always report false, because change tracking
        // exists only on evaluation items.
        EvaluationItem ei = readableItems.get(item);
        return ((ei != null) && ei.hasChanged());
    }

    public QualityCode writeItemValue(TagPath item, Object value) {
        // Writes are refused with an exception until the group has started, while the read methods
        // have no such guard.
        if (!isStarted) {
            throw new IllegalStateException("The group is not currently running.");
        }
        return doItemReadOrWrite(item, value, true, false).getQuality();
    }

    public Date getLastEvaluationTime() {
        return getExecutionMetrics().getLastTriggeredExecution();
    }

    public ItemConfig[] getConfiguredItems() {
        // May return null; instantiateItemsForExecution checks for that and then builds no items.
        return CommonGroupProperties.CONFIGURED_ITEMS.getValueFrom(getSettings());
    }


    public void addLiveValueSource(Integer id, LiveValueSource source) {
        // The id is the item's position in the configured items array, and putting the same id
        // again replaces the earlier source.
        liveValueSources.put(id, source);
    }

    protected ExecutorCollection getExecutors() {
        // Lazily created so subclasses can call this before configuration; later calls always
        // return the same collection.
        if (executors == null) {
            executors = new ExecutorCollection();
        }
        return executors;
    }

    protected ItemEvaluationCollection getExecutor(boolean runAlways) {
        // true selects the run-always executor and false the on-trigger executor.
        return (runAlways) ? getRunAlwaysExecutor() : getOnTrigExecutor();
    }

    protected ItemEvaluationCollection getRunAlwaysExecutor() {
        // Looks up the executor stored under EXE_TAG_RA by instantiateExecutors and casts it to
        // ItemEvaluationCollection.
        return (ItemEvaluationCollection) getExecutors().get(EXE_TAG_RA);
    }

    protected ItemEvaluationCollection getOnTrigExecutor() {
        return (ItemEvaluationCollection) getExecutors().get(EXE_TAG_OT);
    }

    public int getTagCount() {
        // Sums the item counts of both executors, so it needs instantiateExecutors to have run.
        return getRunAlwaysExecutor().getItemCount() + getOnTrigExecutor().getItemCount();
    }

    protected ComparisonCollection getComparisonCollection(boolean isTriggered) {
        // The flag is about triggering, so it is the reverse of getExecutor: true gives the
        // on-trigger comparisons and false the run-always ones.
        return (isTriggered) ? onTrigComparisons : runAlwaysComparisons;
    }

    protected OpcSubscriptionManager getSubscriptionManager() {
        return opcSubManager;
    }

    public FunctionFactory getExpressionFunctionFactory() {
        if (groupFunctionFactory == null) {
            // Chains gateway-context functions with database functions bound to the default
            // datasource read at first call; the cached factory keeps that datasource afterwards.
            groupFunctionFactory = new FSQLFunctionFactory(
                    new ContextDelegateFunctionFactory(getGatewayContext())
                    , new DefaultDBExpressionFunctionProvider(getGatewayContext(),
                    getDefaultDatasource()));
        }
        return groupFunctionFactory;
    }


    protected boolean isItemDefRunAlways(ItemConfig item) {
        // OPC items run always when values are Subscribed. Otherwise they run always only if there
        // is no trigger, or if they are themselves a trigger. For example, a polled OPC item in a
        // group with a trigger that does not name it is evaluated only on trigger.
        if ("grouptag_opc".equalsIgnoreCase(item.getTypeKey())) {
            if (ValueSubscriptionMode.Subscribed
                    == CommonGroupProperties.VALUE_SUBSCRIPTION_MODE.getValueFrom(getSettings())) {
                return true;
            }
            // if no trigger, all references must run-always.
            if (getTrigger() != null) {
                return isItemTrigger(item);
            } else {
                return true;
            }

            // Tag references always run.
        } else if ("grouptag_sqltref".equalsIgnoreCase(item.getTypeKey())) {
            // Tag reference items are always placed in the run-always set, whatever their
            // RUN_ALWAYS property says.
            return true;
        }

        // Every other item type follows its own RUN_ALWAYS property.
        return CommonItemProperties.RUN_ALWAYS.getValueFrom(item.getProperties());

    }

    protected boolean isItemTrigger(ItemConfig item) {
        // Matching is done on the item's string form, so it only succeeds when that form equals
        // the configured trigger path or async path strings exactly.
        String itemPath = item.toString();
        // specified by a single trigger specification?
        if (Objects.equals(CommonGroupProperties.TRIGGER_PATH.getValueFrom(getSettings()), itemPath)) {
            return true;
        }
        AsyncTriggerMode triggerMode = CommonGroupProperties.ASYNC_TRIGGER_MODE.getValueFrom(getSettings());
        GroupExecutionFlags groupFlags = new GroupExecutionFlags(
                CommonGroupProperties.GROUP_EXECUTION_FLAGS.getValueFrom(getSettings()));

        // tag change based (flag 4)?
        if (groupFlags.hasFlag(GroupExecutionFlags.FLAG_ASYNC)) {
            // && binds tighter than ||, so this is true for AllItems, or for Custom when the
            // item's path is in the async trigger paths list. For example, with Custom and paths
            // {"A"}, item "A" is a trigger and item "B" is not.
            return (triggerMode == AsyncTriggerMode.AllItems) ||
                    (triggerMode == AsyncTriggerMode.Custom) &&
                            Arrays.asList(CommonGroupProperties.ASYNC_TRIGGER_PATHS.getValueFrom(getSettings())).contains(itemPath);
        }

        // Without the async flag, only the single configured trigger path counts as a trigger.
        return false;
    }

    protected boolean isExpression(ItemConfig item) {
        TagDefinition def = CommonItemProperties.DRIVING_TAG_DEF.getValueFrom(item.getProperties());
        // An item counts as an expression only if its driving definition is a DB tag whose
        // ExpressionType is not None; static DB values and OPC definitions are basic items.
        return (def != null && def.getType() == TagType.DB && !TypeUtilities.equals(ExpressionType.None, def.getAttribute(TagProp.ExpressionType).getValue()));
    }


    /**
     * Hook for subclasses to reject a start; the base version accepts every configuration.
     */
    protected void prestartCheck() throws Exception {
        // do nothing
    }

    /**
     * The order matters. Subscription managers must exist before anything registers through
     * subscribeOpc or subscribeTag. The trigger must be set before items are built, because
     * run-always selection reads getTrigger(). Executors, readable items and live value sources
     * are cleared, and executors recreated, before items are added to them. Initialization comes
     * last and starts both managers.
     */
    protected void configureForExecution() throws Exception {
        // Source-less tag paths registered with this manager get the runner's default tag
        // provider.
        tagSubManager = new TagSubscriptionManager(getRunner().getDefaultTagProvider());
        opcSubManager = this.instantiateSubscriptionManager();
        // Must come before item instantiation, because isItemDefRunAlways and
        // instantiateItemsForExecution read getTrigger().
        this.configureTriggerAndHandshakes();
        // Clearing all three collections lets a group be reconfigured without keeping items,
        // executors or live sources from the previous configuration.
        getExecutors().clear();
        readableItems.clear();
        liveValueSources.clear();
        this.instantiateExecutors();
        this.instantiateItemsForExecution();
        this.initializeItemsForExecution();
    }

    protected OpcSubscriptionManager instantiateSubscriptionManager() {
        int rate = 0;
        // An explicit OPC subscription rate wins; otherwise the group update rate is converted to
        // milliseconds. For example, an update rate of 1 in seconds gives 1000 ms.
        if (CommonGroupProperties.USE_OPC_SUBRATE_MS.getValueFrom(getSettings())) {
            rate = CommonGroupProperties.OPC_SUBRATE_MS.getValueFrom(getSettings());
        } else {
            rate = TypeUtilities.toInteger(TimeUnits.toMillis(CommonGroupProperties.UPDATE_RATE.getValueFrom(getSettings()),
                    CommonGroupProperties.UPDATE_UNITS.getValueFrom(getSettings())));
        }

        // Zero or negative rates, whether explicit or derived, fall back to 5000 ms.
        if (rate <= 0) {
            log.error("OPC subscription rate was not properly set- defaulting to 5 seconds.");
            rate = 5000;
        }
        // The name joins the module name, the group id and the rate, so two groups never share a
        // subscription name, and a rate change gives a new name.
        opcSubscriptionName = String.format("%s.%d.%d", BundleUtil.get().getString("fsql.Module.Name"), groupId, rate);

        // The subscription mode decides how the manager serves subscribed versus polled reads.
        return new OpcSubscriptionManager(getGatewayContext(), opcSubscriptionName,
                rate, CommonGroupProperties.VALUE_SUBSCRIPTION_MODE.getValueFrom(getSettings()));
    }

    protected void configureTriggerAndHandshakes() throws Exception {
        GroupExecutionFlags groupFlags = new GroupExecutionFlags(
                CommonGroupProperties.GROUP_EXECUTION_FLAGS.getValueFrom(getSettings()));
        Trigger trig = null;
        Handshake sh = null;
        Handshake fh = null;
        ValueTrigger valTrig;

        // tag change based trigger
        if (groupFlags.hasFlag(GroupExecutionFlags.FLAG_ASYNC)) {
            AsyncTrigger asyncTrig = new AsyncTrigger();
            asyncTrig.configure(groupFlags, getSettings());
            trig = asyncTrig;
        }

        // store user-specified trigger specification.
        if (groupFlags.hasFlag(GroupExecutionFlags.FLAG_TRIGGER)) {
            // A value trigger needs a non-empty trigger path; a missing one stops configuration
            // with a configuration exception.
            valTrig = new ValueTrigger(getLogger());

            String trigPath = CommonGroupProperties.TRIGGER_PATH.getValueFrom(getSettings());
            if (trigPath == null || "".equals(trigPath)) {
                throw new InvalidConfigurationExeception("fsql.exceptions.config.NoTriggerPath");
            }
            TriggerMode trigMode = CommonGroupProperties.TRIGGER_MODE.getValueFrom(getSettings());

            // The trigger path is rebased onto the group root's source, so it is resolved against
            // group items.
            valTrig.setSourcePath(new SourceAlteredTagPath(TagPathParser.parse(trigPath), ModuleMeta.GROUP_ROOT.getSource()));
            valTrig.setOneShot(groupFlags.hasFlag(GroupExecutionFlags.FLAG_ONE_SHOT));
            valTrig.setPreventFirst(groupFlags.hasFlag(GroupExecutionFlags.FLAG_PREVENT_STARTUP_EXEC));
            valTrig.setReset(groupFlags.hasFlag(GroupExecutionFlags.FLAG_RESET));
            valTrig.setResetValue(CommonGroupProperties.TRIGGER_RESET_VALUE.getValueFrom(getSettings()));

            // Custom mode takes the trigger value, the reset value and the active and inactive
            // comparisons; every other mode is set directly.
            if (trigMode == TriggerMode.Custom) {
                valTrig.setCustomMode(CommonGroupProperties.TRIGGER_VALUE.getValueFrom(getSettings())
                        , (CommonGroupProperties.TRIGGER_RESET_VALUE.getValueFrom(getSettings())),
                        CommonGroupProperties.TRIGGER_ACTIVE_COMPARE.getValueFrom(getSettings()),
                        CommonGroupProperties.TRIGGER_INACTIVE_COMPARE.getValueFrom(getSettings()));
            } else {
                valTrig.setMode(trigMode);
            }
            // With both flags set, the async trigger and the value trigger are chained; with only
            // one, that trigger is used alone.
            if (trig != null) {
                trig = new ChainTrigger(trig, valTrig);
            } else {
                trig = valTrig;
            }
        }
        // trig is null when neither flag is set, so this also clears any trigger left from a
        // previous configuration.
        setTrigger(trig);

        // determine whether success handshake is specified.
        if (groupFlags.hasFlag(GroupExecutionFlags.FLAG_HANDSHAKE)) {
            // A handshake flag without a path is a configuration error; the path is rebased onto
            // the group root's source like the trigger path.
            String tagPath = CommonGroupProperties.HANDSHAKE_PATH.getValueFrom(getSettings());
            if (tagPath == null || "".equals(tagPath)) {
                throw new InvalidConfigurationExeception("fsql.exceptions.config.NoSuccessHandshakePath");
            }
            sh = new Handshake(new SourceAlteredTagPath(TagPathParser.parse(tagPath), ModuleMeta.GROUP_ROOT.getSource()),
                    CommonGroupProperties.HANDSHAKE_VALUE.getValueFrom(getSettings()));
        }
        // Setting null when the flag is absent clears an earlier success handshake.
        setSuccessHandshake(sh);

        // specified failure handshake?
        if (groupFlags.hasFlag(GroupExecutionFlags.FLAG_FAILURE_HANDSHAKE)) {
            // Same rule as the success handshake: the flag needs a non-empty path.
            String tagPath = CommonGroupProperties.FAILURE_HANDSHAKE_PATH.getValueFrom(getSettings());
            if (tagPath == null || "".equals(tagPath)) {
                throw new InvalidConfigurationExeception("fsql.exceptions.config.NoFailureHandshakePath");
            }
            fh = new Handshake(new SourceAlteredTagPath(TagPathParser.parse(tagPath), ModuleMeta.GROUP_ROOT.getSource()),
                    CommonGroupProperties.FAILURE_HANDSHAKE_VALUE.getValueFrom(getSettings()));

        }
        // Null when the flag is absent, so a previous failure handshake does not survive
        // reconfiguration.
        setFailureHandshake(fh);
    }

    /**
     * Creates the evaluation items for the configured items and adds them to the executors.
     *
     * @throws Exception if an error occurs during configuration.
     */
    protected void instantiateItemsForExecution() throws Exception {

        // Holds the built items by lower-cased name so configureItemTarget can find the item an
        // output should point at.
        Map<String, ComparisonItem> configuredItems = new HashMap<String, ComparisonItem>();
        ItemConfig[] items = getConfiguredItems();
        List<EvaluationItem> evalItems = new ArrayList<EvaluationItem>();
        // Seeded with the trigger's dependent paths, so the values the trigger reads are evaluated
        // every cycle.
        Set<TagPath> runAlways = new HashSet<TagPath>();


        // Items the trigger depends on must always be evaluated.
        if (getTrigger() != null) {
            runAlways.addAll(getTrigger().getDependentItems());
        }

        if (items != null) {
            Set<String> names = new HashSet<String>();
            Set<String> repeats = new HashSet<String>();
            List<ItemConfig> basicItems = new ArrayList<ItemConfig>();
            List<ItemConfig> exprItems = new ArrayList<ItemConfig>();
            // Maps the lower-cased item name to its index in the array; when two items share a
            // name, the later index wins.
            Map<String, Integer> nameIndex = new HashMap<String, Integer>();

            for (int i = 0; i < items.length; i++) {
                ItemConfig c = items[i];
                if (isExpression(c)) {
                    exprItems.add(c);
                } else {
                    basicItems.add(c);
                }
                if (c.getName() != null) {
                    // Items with a null name get no index entry and therefore no live value
                    // source.
                    nameIndex.put(c.getName().toLowerCase(), i);
                }
            }

            // go through tags that aren't expressions first- that way,
            // expressions can nest.
            Iterator<ItemConfig> itr = Iterators.concat(basicItems.iterator(), exprItems.iterator());

            while (itr.hasNext()) {
                ItemConfig ic = itr.next();
                String nameKey = null;
                if (ic.getName() != null) {
                    nameKey = ic.getName().toLowerCase();
                    // Duplicates are found ignoring case, but repeats keeps the names as written,
                    // and the warning is reported once after the loop.
                    if (names.contains(nameKey)) {
                        repeats.add(ic.getName());
                    } else {
                        names.add(nameKey);
                    }
                }

                EvaluationItem ei = instantiateItemForExecution(ic);
                // An item that cannot be built is reported and skipped: it joins no executor, no
                // readable tree and no live value source.
                if (ei == null) {
                    this.reportWarningMessage("fsql.group.warn.InvalidItemConfig", ic.getName());
                    continue;
                } else {
                    evalItems.add(ei);
                }

                // Keyed by the built item's name, which may be the definition's name when the
                // configured name was blank; a later item with the same name replaces the earlier
                // one.
                configuredItems.put(ei.getName().toLowerCase(), ei);

                // A null nameKey simply finds nothing in the HashMap. Duplicate names map to the
                // same index, so the later item's live source replaces the earlier one.
                Integer lvPos = nameIndex.get(nameKey);
                if (lvPos != null) {
                    addLiveValueSource(lvPos, new ComparisonItemLiveValueSource(ei));
                }

                boolean isRunAlways = isItemDefRunAlways(ic);
                // An item runs always when its own settings say so or when an earlier item or the
                // trigger already needs its path. Its direct dependencies are then added too.
                if (isRunAlways || runAlways.contains(ei.getItemTagPath())) {
                    runAlways.add(ei.getItemTagPath());

                    // run any items that this run always item depends on.
                    for (TagPath p : ei.getDependentItems()) {
                        runAlways.add(p);
                    }
                }

            }
            if (!repeats.isEmpty()) {
                this.reportWarningMessage("fsql.group.warn.MultipleNameDefinitions", repeats.toString());
            }
            // Executor assignment happens only after the loop, so an item processed early still
            // lands in run-always if a later item added its path.
            for (EvaluationItem ei : evalItems) {
                registerReadableItem(ei);
                getExecutor(runAlways.contains(ei.getItemTagPath())).addItem(ei);

            }
            ComparisonItemConnector connector;
            for (ItemConfig ic : items) {
                connector = configureItemTarget(ic, configuredItems);

                if (connector != null) {
                    // The connector is attached to the item's live value source through the same
                    // name-to-index map, so the live view can show the connected value.
                    String key = ic.getName().toLowerCase();
                    Integer lvPos = nameIndex.get(key);
                    LiveValueSource src = (lvPos == null) ? null : liveValueSources.get(lvPos);
                    if (src instanceof ComparisonItemLiveValueSource) {
                        ((ComparisonItemLiveValueSource) src).setConnector(connector);
                    }
                }
            }
        }

    }

    protected void registerReadableItem(EvaluationItem ei) {
        // Items with the same tag path replace one another, so the last one registered answers
        // reads.
        readableItems.put(ei.getItemTagPath(), ei);
    }

    protected boolean isInsert() {
        RecordMode selMode = CommonGroupProperties.REC_MODE.getValueFrom(getSettings());
        // Both insert modes count; every other record mode does not.
        return selMode == RecordMode.INSERT_ALL || selMode == RecordMode.INSERT_CHANGED;
    }

    protected ItemComparisonMode getItemComparisonMode(ItemConfig item) {
        ItemComparisonMode mode;
        // actions and insert groups never compare their values.
        if (item.getTypeKey().equals("grouptag_action") || isInsert()) {
            // Actions and insert-mode groups always use ONEWAY_PRIMARY, whatever the item's own
            // comparison setting.
            mode = ItemComparisonMode.ONEWAY_PRIMARY;
        }
        // use the item's comparison mode, falling back to the group's when inherited
        else {
            mode = CommonItemProperties.COMPARISON_MODE.getValueFrom(item.getProperties());
            if (mode == ItemComparisonMode.INHERITED) {
                // Only INHERITED defers to the group-wide comparison mode; any explicit item mode
                // is kept.
                mode = CommonGroupProperties.ITEM_COMPARISON_MODE.getValueFrom(getSettings());
            }
        }
        return mode;
    }

    protected void initializeItemsForExecution() throws Exception {
        // Executors are initialized before either subscription manager starts delivering values.
        getExecutors().initialize();
        opcSubManager.startup();
        tagSubManager.startup();
    }

    protected void uninitializeItems(QualityCode shutdownQuality) {
        // Teardown runs in the same order as initializeItemsForExecution: executors first, then
        // the OPC and tag subscriptions.
        getExecutors().uninitialize();
        opcSubManager.shutdown();
        tagSubManager.shutdown();
    }

    /**
     * Subclasses must override to direct post-evaluation item operations to a target item.
     *
     * @param sourceConfig    the configuration of the source item.
     * @param configuredItems the instantiated items, keyed by lower-case name.
     * @return the connector linking the item to its target, or null if there is none.
     */
    protected ComparisonItemConnector configureItemTarget(ItemConfig sourceConfig, Map<String, ComparisonItem> configuredItems) {
        // Returning null means no item has a target, and no connector is attached to any live
        // value source.
        return null;
    }

    protected EvaluationItem instantiateItemForExecution(final ItemConfig item) {

        EvaluationItem st = null;
        String name = CommonItemProperties.NAME.getValueFrom(item.getProperties());
        DataType dType = CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(item.getProperties());
        // When COERCE_FROM_TAG is true, nulls are disallowed; when it is false or unset, items
        // allow nulls.
        boolean allowNulls = !BooleanUtils.isTrue(CommonGroupProperties.COERCE_FROM_TAG.getValueFrom(getSettings()));

        TagProp valueProperty = CommonItemProperties.VALUE_PROPERTY.getValueFrom(item.getProperties());

        // Tag references are built from a path string parsed against the runner's default
        // provider.
        if (item.getTypeKey().equals("grouptag_sqltref")) {
            String tagPath = CommonItemProperties.DRIVING_TAG_PATH.getValueFrom(item.getProperties());
            try {
                TagPath tp = TagPathParser.parse(getRunner().getDefaultTagProvider(), tagPath);
                Property<?> prop = tp.getProperty();
                // A path with no property, or one pointing at Value, is redirected to the
                // configured value property when that property is something else. For example, a
                // plain tag path with a Quality value property reads the tag's quality.
                if ((prop == null || WellKnownTagProps.Value.equals(prop)) && !TagProp.Value.equals(valueProperty)) {
                    tp = new PropertyAlteredTagPath(tp, valueProperty);
                }

                st = new TagReferenceEvaluationItem(this, name, tp, allowNulls, dType);
            } catch (Exception e) {
                // A parse failure is reported and leaves st null, so the caller warns and skips
                // the item.
                this.reportErrorMessage("fsql.exceptions.config.ReferencedTagPathParseError", e, tagPath, item.getName());
            }

        } else {
            TagDefinition def = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
            // Non-reference items need a driving tag definition; without one, null is returned.
            if (def != null) {
                // The scaler is configured from a copy of the definition upgraded from legacy
                // properties.
                ValueScaler scaler = ValueScaler.configure(LegacyTagPropUpgrader.upgradeLegacyDefinition(def, false));
                // A blank configured name falls back to the definition's own name.
                name = StringUtils.defaultIfBlank(name, def.getName());
                AlarmConfiguration alarmConfig = def.getAlarmStates();

                if (def.getType() == TagType.OPC) {
                    // OPC items take their server and item path from the definition's attributes.
                    String server = (String) def.getAttribute(TagProp.OPCServer).getValue();
                    String itemPath = (String) def.getAttribute(TagProp.OPCItemPath).getValue();
                    st = new OpcEvaluationItem(this, name,
                            server, itemPath, allowNulls, dType,
                            valueProperty, scaler, alarmConfig);
                } else if (def.getType() == TagType.DB) {
                    ExpressionType et = TypeUtilities.coerceGeneric(def.getAttribute(TagProp.ExpressionType).getValue(), ExpressionType.class);
                    if (et == ExpressionType.None) {
                        // A DB definition with no expression becomes a static item holding the
                        // definition's current value.
                        st = new StaticValueEvaluationItem(this, name, allowNulls, dType,
                                def.getCurrentValue(), scaler);
                    } else if (et == ExpressionType.Expression || et == ExpressionType.SQL_Query) {
                        // Expressions use the expression-language parser, and SQL queries use the
                        // string parser.
                        Parser parser = (et == ExpressionType.Expression) ? new ELParserHarness() : new StringParser();
                        Expression expr = null;
                        Set<TagPath> dependencies = null;

                        // SQL queries run against their binding datasource, or the group's default datasource
                        // if none is set.
                        try {
                            AbstractGroup.GroupExpressionParseContext ctx = this.getNewExpressionParseContext();
                            expr = parser.parse((String) def.getAttribute(TagProp.Expression).getValue(), ctx);
                            // Only dependencies that could be group items are kept, each rebased
                            // onto the group root's source so it matches the keys in
                            // readableItems.
                            dependencies = ctx.getDependencies().stream()
                                    .filter(this::isPossibleGroupTag)
                                    .map(tp -> new SourceAlteredTagPath(tp, ModuleMeta.GROUP_ROOT.getSource()))
                                    .collect(Collectors.toSet());

                            if (et == ExpressionType.SQL_Query) {
                                String ds = TypeUtilities.toString(def.getAttribute(TagProp.SQLBindingDatasource).getValue());
                                SQLQueryType qt = TypeUtilities.coerceGeneric(def.getAttribute(TagProp.QueryType).getValue(), SQLQueryType.class);
                                // A blank binding datasource falls back to the group's default
                                // datasource.
                                if (StringUtils.isBlank(ds)) {
                                    ds = getDefaultDatasource();
                                }
                                // The parsed query text is wrapped so it runs as SQL;
                                // dType.isArray() is passed along with the query type.
                                expr = new ExpressionGroupEvaluationItem.SqlExecuteExpression(expr, ds, qt, dType.isArray());
                            }
                        } catch (Exception e) {
                            this.reportErrorMessage("fsql.exceptions.config.ExpressionParseError", e, name);
                            // A parse failure still yields an item: its expression is a constant
                            // with Error_Configuration quality, and dependencies may stay null.
                            expr = new ConstantExpression(null, QualityCode.Error_Configuration.derive(e.getMessage()));
                        }

                        st = new ExpressionGroupEvaluationItem(this, name, allowNulls, dType,
                                expr, dependencies, scaler, alarmConfig);
                    } else if (et == ExpressionType.Named_Query) {

                        String queryName = null;
                        Expression expr = null;
                        Set<TagPath> dependencies = null;
                        try {
                            Parser parser = new StringParser();

                            AbstractGroup.GroupExpressionParseContext ctx = this.getNewExpressionParseContext();
                            HashMap<String, Expression> queryParameters = new HashMap<>();

                            // Each query parameter is coerced to a string and parsed with the same
                            // context, so parameter references count as dependencies.
                            Map<String, Object> params = (Map<String, Object>) def.get(TagProp.QueryParameters);
                            if (params != null) {
                                for (Map.Entry<String, Object> param : params.entrySet()) {
                                    String paramValue = TypeUtilities.coerce(param.getValue(), String.class);
                                    queryParameters.put(param.getKey(), parser.parse(paramValue, ctx));
                                }
                            }
                            // For named queries, the Expression property holds the query path.
                            queryName = (String) def.get(TagProp.Expression);

                            NamedQueryManager queryManager = getGatewayContext().getNamedQueryManager();
                            String projectName = this.getProjectName();
                            // The query is looked up within this group's project.
                            NamedQuery namedQuery = queryManager.getQueryFromPath(projectName, queryName);
                            if (namedQuery != null) {
                                dependencies = ctx.getDependencies().stream()
                                        .filter(this::isPossibleGroupTag)
                                        .map(tp -> new SourceAlteredTagPath(tp, ModuleMeta.GROUP_ROOT.getSource()))
                                        .collect(Collectors.toSet());
                                expr = new ExpressionGroupEvaluationItem.NamedQueryExpression(namedQuery, projectName, dType, queryParameters);
                            } else {
                                String message = String.format("Execution Group configured with non-existent NamedQuery: '%s'", queryName);
                                log.warn(message);
                                // A missing query yields a constant configuration error instead of
                                // no item, and dependencies stay null.
                                expr = new ConstantExpression(null, QualityCode.Error_Configuration.derive(message));
                            }
                        } catch (Exception e) {
                            log.warn(String.format("An error occurred while fetching NamedQuery: '%s'", queryName), e);
                            // Any failure while building parameters or fetching the query is
                            // logged and turned into a configuration-error constant.
                            expr = new ConstantExpression(null, QualityCode.Error_Configuration.derive(e.getMessage()));
                        }
                        st = new ExpressionGroupEvaluationItem(this, name, allowNulls, dType,
                                expr, dependencies, scaler, alarmConfig);
                    }

                }
            }
        }

        // Special-mode settings are applied to every non-null result.
        if (st != null) {
            // Special-mode settings wrap the built item and may replace it with another item.
            st = applySpecialModeSettings(item, st);
        }
        return st;
    }

    protected EvaluationItem applySpecialModeSettings(ItemConfig item, EvaluationItem evalItem) {
        // special run mode handling
        MetaPropertyCollection itemProps = item.getProperties();
        // Items without execution flags are returned unchanged.
        if (itemProps.isSet(CommonItemProperties.ITEM_EXEC_FLAGS)) {
            ItemExecutionFlags flags = new ItemExecutionFlags(
                    CommonItemProperties.ITEM_EXEC_FLAGS.getValueFrom(item.getProperties()));

            // Only the event meter and hour meter flags cause wrapping; other flags leave the item
            // as built.
            if (flags.hasFlag(ItemExecutionFlags.FLAG_EVENTMETER) || flags.hasFlag(ItemExecutionFlags.FLAG_HOURMETER)) {
                ValueTrigger resetTrigger = null;
                // meter reset enabled
                if (flags.hasFlag(ItemExecutionFlags.FLAG_RESET_METER_ENABLED)) {
                    String trigPathStr = CommonItemProperties.METER_RESET_TAG_PATH.getValueFrom(itemProps);
                    // parseSafe lets an unparsable path produce null, just like a blank one.
                    TagPath trigPath = StringUtils.isBlank(trigPathStr) ? null : TagPathParser.parseSafe(trigPathStr);

                    // A meter with reset enabled but no usable path is logged and runs without a
                    // reset trigger.
                    if (trigPath == null) {
                        getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.config.NoMeterResetPath"));
                    } else {
                        // Relative reset paths are resolved against the group root.
                        if (TagPathParser.isRelativePath(trigPath)) {
                            trigPath = TagPathParser.derelativize(trigPath, ModuleMeta.GROUP_ROOT);
                        }
                        resetTrigger = new ValueTrigger(getLogger());
                        resetTrigger.setSourcePath(trigPath);
                        // The reset trigger is one-shot and compares against the configured reset
                        // value only; both reset-value and inactive-compare arguments are null.
                        resetTrigger.setOneShot(true);
                        resetTrigger.setCustomMode(CommonItemProperties.METER_RESET_VALUE.getValueFrom(itemProps),
                                null, CommonItemProperties.METER_RESET_COMPARE.getValueFrom(itemProps),
                                null);
                    }
                }
                // The wrapper gets the item's data type, the flags, the hour meter units and the
                // reset trigger, which may be null.
                evalItem = new SpecialModeEvaluationItem(evalItem, item.getItemDataType(),
                        flags, item.getPropertyValue(CommonItemProperties.HOURMETER_UNITS), resetTrigger);
            }
        }
        return evalItem;
    }


    protected void instantiateExecutors() throws InvalidConfigurationExeception {
        // Registration keys must match EXE_TAG_RA and EXE_TAG_OT, since every executor lookup goes
        // through them.
        getExecutors().addExecutor(EXE_TAG_RA, createRunAlwaysExecutor(), false);
        getExecutors().addExecutor(EXE_TAG_OT, createOnTriggerExecutor(), true);

        // Fresh comparison collections are made on every configuration, so comparisons from a
        // previous run are dropped.
        runAlwaysComparisons = new ComparisonCollection();
        onTrigComparisons = new ComparisonCollection();

    }

    protected ItemExecutor createRunAlwaysExecutor() {
        return new BasicItemExecutor(true) {
            public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {
                // Before run-always items evaluate, the OPC manager's pre-trigger step runs.
                getSubscriptionManager().executePreTrigger();
                super.preEvaluate(context);
            }
        };
    }

    protected ItemExecutor createOnTriggerExecutor() {
        return new BasicItemExecutor(false) {
            public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {
                // The on-trigger executor runs the manager's post-trigger step before its items
                // evaluate.
                getSubscriptionManager().executePostTrigger();
                super.preEvaluate(context);
            }
        };

    }

    protected void internalStopExecution(QualityCode shutdownQuality) throws Exception {
        // Order: items and subscriptions shut down first, then the trigger is cleared and the
        // executors emptied.
        uninitializeItems(shutdownQuality);
        setTrigger(null);
        getExecutors().clear();
    }

    public Map<Integer, QualifiedValue[]> getLiveValues(int[] extendedItems) {
        Map<Integer, QualifiedValue[]> ret = new HashMap<Integer, QualifiedValue[]>();
        int i = 0;
        // Positions in extendedItems are matched while walking the TreeMap in ascending key order.
        if (liveValueSources == null) return null;

        if (extendedItems != null) {
            // Sorts the caller's array in place so one index can move forward with the ascending
            // keys.
            Arrays.sort(extendedItems);
        }
        for (Map.Entry<Integer, LiveValueSource> s : liveValueSources.entrySet()) {
            // Skips requested positions below the current key. For example, with keys 0, 2, 5 and
            // request {5, 2}, sorted to {2, 5}: key 0 is not extended, key 2 matches index 0, and
            // key 5 moves to index 1 and matches.
            while (extendedItems != null && i < extendedItems.length && s.getKey() > extendedItems[i]) {
                i++;
            }

            boolean isExtended = (extendedItems != null && i < extendedItems.length
                    && s.getKey() == extendedItems[i]);
            QualifiedValue[] values = s.getValue().getLiveValues(isExtended);
            // Sources that return null are left out of the map instead of stored as null.
            if (values != null) {
                ret.put(s.getKey(), values);
            }
        }

        return ret;
    }

    protected void prepareEvaluation(GroupEvaluationContext context) throws Exception {
        // Executors are reset at the start of every evaluation cycle.
        getExecutors().resetExecutors();
    }

    protected void runAlwaysPreEvaluation(GroupEvaluationContext context) throws Exception {
        this.reportDebugMessage("fsql.group.debug.PreTriggerEval");
        // Run-always comparisons run after the run-always items pre-evaluate, so they compare
        // fresh values.
        getExecutors().preEvaluate(context, false);
        getComparisonCollection(false).execute();
    }

    protected void runAlwaysPostEvaluation(GroupEvaluationContext context) throws Exception {
        getExecutors().postEvaluate(context, false);
    }

    protected void onTriggerPreEvaluation(GroupEvaluationContext context) throws Exception {
        this.reportDebugMessage("fsql.group.debug.PostTriggerEval");
        // Same sequence for the triggered half: evaluate the on-trigger items, then run their
        // comparisons.
        getExecutors().preEvaluate(context, true);
        getComparisonCollection(true).execute();
    }


    protected void onTriggerPostEvaluation(GroupEvaluationContext context) throws Exception {
        // Post evaluation for triggered items touches only the executors, not the comparisons.
        getExecutors().postEvaluate(context, true);
    }

    public Logger getTagErrorLogger() {
        return getLogger();
    }

    /**
     * Supplies the live values of an item: its source value, and its value or the connector's mutual value.
     */
    public static class ComparisonItemLiveValueSource implements LiveValueSource {
        /**
         * Both fields may be null; the connector is set later through setConnector.
         */
        private final ComparisonItem item;
        private ComparisonItemConnector connector;

        public ComparisonItemLiveValueSource(ComparisonItem item) {
            this.item = item;
        }

        public void setConnector(ComparisonItemConnector connector) {
            this.connector = connector;
        }

        public QualifiedValue[] getLiveValues(boolean isExtended) {
            QualifiedValue[] ret = new QualifiedValue[2];
            // Index 0 always holds the item's source value, or null when there is no item.
            ret[0] = (item == null) ? null : new BasicQualifiedValue(item.getSourceValue());
            if (connector == null) {
                ret[1] = (item == null) ? null : new BasicQualifiedValue(item.getValue());
            } else {
                // With a connector, index 1 shows the connector's mutual value instead of the
                // item's own value, even when the item is null.
                ret[1] = new BasicQualifiedValue(connector.getMutualValue());
            }
            return ret;
        }
    }

    /**
     * Collects the group's tag subscriptions and subscribes them through the tag manager.
     */
    protected class TagSubscriptionManager {
        /**
         * Group item paths go to itemListeners and are only logged, while startup subscribes just
         * tagListeners. HashMultimap drops a repeated pair of path and listener.
         */
        Multimap<TagPath, TagChangeListener> tagListeners = HashMultimap.create();
        Multimap<TagPath, TagChangeListener> itemListeners = HashMultimap.create();
        String defaultProvider;

        public TagSubscriptionManager(String defaultTagProvider) {
            defaultProvider = defaultTagProvider;
        }

        public void register(TagPath path, TagChangeListener listener) {
            // Paths under GROUP_ROOT are kept apart and never sent to the tag manager by this
            // class.
            if (ModuleMeta.GROUP_ROOT.isAncestorOf(path)) {
                itemListeners.put(path, listener);
                log.warn("Attempting to subscribe to group item: " + path.toString());
            } else {
                if (StringUtils.isBlank(path.getSource())) {
                    // A path with a blank source gets the default provider, so equal tags given
                    // with and without a source end up under the same key.
                    path = new SourceAlteredTagPath(path, defaultProvider);
                }
                tagListeners.put(path, listener);
            }
        }

        public void startup() {
            List<TagPath> paths = new ArrayList<TagPath>();
            List<TagChangeListener> listeners = new ArrayList<TagChangeListener>();
            // The multimap is flattened into parallel lists; a path with several listeners appears
            // once for each of them.
            for (Map.Entry<TagPath, TagChangeListener> e : tagListeners.entries()) {
                paths.add(e.getKey());
                listeners.add(e.getValue());
            }
            getGatewayContext().getTagManager().subscribeAsync(paths, listeners);
        }

        public void shutdown() {
            List<TagPath> paths = new ArrayList<TagPath>();
            List<TagChangeListener> listeners = new ArrayList<TagChangeListener>();
            // Unsubscribes the same pairs startup subscribed, rebuilt from tagListeners, which is
            // never cleared here.
            for (Map.Entry<TagPath, TagChangeListener> e : tagListeners.entries()) {
                paths.add(e.getKey());
                listeners.add(e.getValue());
            }
            getGatewayContext().getTagManager().unsubscribeAsync(paths, listeners);
        }
    }
}
