/*
 * Runs a group of work on a timer: startExecution checks the settings, calls the subclass hooks
 * configureForExecution and preExecutionCheck, registers the tag count with the license tracker
 * and then registers a GeneralGroupExecutor whose task is evaluate. Each evaluate pass resets one
 * shared GroupEvaluationContextImpl, calls the subclass hooks in a fixed order around an optional
 * trigger, flushes queued OPC and tag writes, writes a success or failure handshake and takes the
 * new state from the group appender. Every state change goes through setState, which filters
 * transitions using the started and paused flags and tells the registered listener. grpAppender
 * exists only once a runner has been set, and every report method and state change writes through
 * it. GroupExpressionParseContext binds tag references in expressions to readItemSourceValue and
 * records them as dependencies.
 */
package com.garvozo.factorysql.groups;

import ch.qos.logback.classic.LoggerContext;

import com.garvozo.factorysql.ProjectRunner;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.groups.GroupExecutionMetrics;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.ExecutionScheduleMode;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.evaluation.GeneralGroupExecutor;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.triggers.Trigger;
import com.garvozo.factorysql.logging.GroupLogger;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.factorysql.model.Handshake;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.expressions.ContextDelegateFunctionFactory;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.expressions.TagPathReadExpression;
import com.garvozo.ignition.common.expressions.legacy.FSQLFunctionFactory;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.model.SecurityContext;
import com.garvozo.ignition.common.tags.model.TagManager;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.SourceAlteredTagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.util.TimeOfDaySchedule;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.expressions.DefaultDBExpressionFunctionProvider;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.util.OPCWriteRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGroup implements Group {
    
    /**
     * Used in two ways: setFullPath strips one leading separator, and getStringId replaces every
     * separator with an underscore.
     */
    public static final String FOLDER_SEPERATOR = "/";

    // ================================ Properties ================================

    private ProjectRunner runner;
    /**
     * Set to true in startExecution before the subclass hooks run, and cleared on every failed
     * start and in stopExecution. While it is false, setState accepts only terminal states and
     * evaluate returns early.
     */
    boolean isStarted;

    /**
     * Replaced in the constructor by setFullPath, so the stored path never starts with the
     * separator.
     */
    private String fullPath = FOLDER_SEPERATOR;
    private String name = "Group";
    private MetaPropertyCollection settings;
    
    private ResourceId id;
    
    /**
     * Written only inside setState's synchronized block and read through the synchronized
     * getState.
     */
    GroupState currentState = GroupState.STOPPED;
    
    // ====================================== Runtime Fields ========================================

    GroupEvaluationContextImpl evalContext;
    /**
     * Built in recreateLogger only when a runner is present. It is the GroupLogger for every
     * report method, and its getGroupState decides the state after each evaluation.
     */
    GroupAppender grpAppender;
    
    /**
     * The log4j logger looked up under the same name as the logback logger that carries
     * grpAppender.
     */
    Logger log;

    /**
     * When this is null, every evaluate pass counts as triggered and runs the full set of hooks
     * and handshakes.
     */
    private Trigger trigger;
    private Handshake successHandshake;
    private Handshake failureHandshake;

    /** Whether the group has been paused */
    private boolean isPaused;

    /**
     * Cleared at the start of startExecution and of each evaluate pass, so it holds only the
     * latest failure.
     */
    private Throwable lastError;
    
    /**
     * The listener never receives this instance. notifyMetricsChanged and refreshStateListener
     * send a new GroupExecutionMetrics built from it.
     */
    private GroupExecutionMetrics execMetrics;

    private GroupStateChangeListener stateListener;
    /**
     * Assigned only in getExecutionRunnable when it is null, so the update rate and schedule read
     * on first use stay in effect for this object.
     */
    private GeneralGroupExecutor executionRunnable;
    
    // ======================================= CTOR =========================================

    protected AbstractGroup(String folder, String name, ResourceId resourceId) {
        this.id = resourceId;

        this.settings = new MetaPropertyCollection();
        
        this.execMetrics = new GroupExecutionMetrics();
        
        // The runner is still null here, so the recreateLogger call inside setFullPath creates no
        // appender; it appears once setRunner is called.
        setName(name);
        setFullPath(folder);
    }
    
    // ======================================= Core ======================================

    /**
     * Regenerates the logger for this group.
     * 
     */
    protected synchronized void recreateLogger() {
        
        // The cast requires SLF4J to be bound to logback; any other binding throws
        // ClassCastException here.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        
        // Stops and removes the appenders on the previous logger name, so a rename or a new runner
        // leaves no GroupAppender on the old name.
        if(log != null) {
            lc.getLogger(log.getName()).detachAndStopAllAppenders();
        }
                        
        if(runner != null) {
            // For example, project "Plant" with full path "Area/Line1" gives a name ending in
            // ".Plant.Area_Line1", prefixed by the module name from the bundle.
            String logName = getStringId();
            
            log = LogManager.getLogger(logName);
            ch.qos.logback.classic.Logger logBackLogger = lc.getLogger(logName); 
     
            // The appender is started before it is attached, so it is running as soon as the
            // logger can route events to it.
            grpAppender = new GroupAppender(logBackLogger);
            grpAppender.start();
            
            logBackLogger.addAppender(grpAppender);
        }
    }

    // ====================================== Public API ==================================
    
    @Override
    public String getProjectName() {
        return id.getProjectName();
    }

    @Override
    public void setGroupStateListener(GroupStateChangeListener listener) {
        this.stateListener = listener;
        
        refreshStateListener();
    }

    @Override
    public void refreshStateListener() {
        // Reads the field once into a local, so a concurrent setGroupStateListener cannot change
        // the listener between the null check and the calls.
        GroupStateChangeListener sl = stateListener;
        if(sl != null) {
            // Sends the current state as both the previous and the new value, so a newly attached
            // listener gets a snapshot instead of a transition.
            sl.groupStateChanged(new GroupStateChangeEvent(getId(), getState(), getState()));
            sl.groupMetricsChanged(new GroupMetricsChangeEvent(getId(), new GroupExecutionMetrics(getExecutionMetrics(), grpAppender.getMessages(true))));
        }
    }

    @Override
    public synchronized GroupState getState() {
        return currentState;
    }

    /**
     * Applies a state change and notifies the listener. The metrics notification runs after the
     * monitor is released, and only when the state actually changed.
     */
    protected void setState(GroupState value) {
        boolean fireChange = false;
        
        synchronized (this) {
        
            // If the group is paused, nothing else happens
            //
            if (this.isPaused && value != GroupState.PAUSED) {
                reportDebugMessage("fsql.group.debug.StateUpdateAfterPause", value.toString());
                return;
            }    
            
            // The value must differ from the current one, and the group must be started unless the
            // value is terminal. For example, setState(UNKNOWN) on a stopped group is ignored,
            // while TAG_LIMIT_EXCEEDED still applies.
            if (this.currentState != value && (
                    this.isStarted || value == GroupState.STOPPED ||
                    value == GroupState.DEMO_EXPIRED || 
                    value == GroupState.NOT_LICENSED ||
                    value == GroupState.FATALLY_ERRORED ||
                    value == GroupState.TAG_LIMIT_EXCEEDED ||
                    value == GroupState.PROJECT_DISABLED
            )) {
                GroupState prev = this.currentState;
    
                this.currentState = value;
                getGroupLogger().reportInfo("fsql.group.info.StateChanged", value.toString().toLowerCase());
                
                // The listener is called while this object's monitor is held, so it must not block
                // on another thread that needs the group.
                if(stateListener != null) {
                    stateListener.groupStateChanged(new GroupStateChangeEvent(this.id, prev, this.currentState));
                }
                
                fireChange = true;
            }
        }
        
        if(fireChange) {
            notifyMetricsChanged();
        }
    }

    @Override
    public GatewayContext getGatewayContext() { 
        return this.runner.getGatewayContext();
    }

    @Override
    public final void setRunner(ProjectRunner runner) {
        // The logger name includes the project name taken from the runner, so the logger is
        // rebuilt whenever the runner changes.
        this.runner = runner;
        recreateLogger();
    }

    public ProjectRunner getRunner() {
        // The assert only runs when assertions are enabled; otherwise a null runner is returned
        // and callers fail on first use.
        assert(this.runner != null);
        return this.runner;
    }

    @Override
    public ResourceId getId() {
        return id;
    }

    @Override
    public void setId(ResourceId value) {
        this.id = value;
    }

    public String getStringId() {
        // With no runner, the id contains "Unknown", so a group's id and logger name change once
        // setRunner is called.
        String projName = this.runner == null ? "Unknown" : this.runner.getProjectName();
        return String.format("%s.%s.%s", BundleUtil.get().getStringLenient("fsql.Module.Name"), 
                projName, 
                getFullPath().replaceAll(FOLDER_SEPERATOR, "_"));
    }
    
    @Override
    public Logger getLogger() {
        return log;
    }

    public GroupLogger getGroupLogger() {
        return grpAppender;
    }

    public GroupExecutionMetrics getExecutionMetrics() {
        return execMetrics;
    }

    @Override
    public String getName() {
        return name;
    }

    protected void setName(String value) {
        this.name = value;
    }

    @Override
    public String getFullPath() {
        // The null check covers a null fullPath; setFullPath itself never stores null.
        return fullPath == null ? FOLDER_SEPERATOR : fullPath;
    }

    @Override
    public void setFullPath(String value) {
        // Null becomes empty, and only one leading separator is removed: "/Area/Line1" becomes
        // "Area/Line1", while "//x" becomes "/x".
        if(value == null) value = "";
        if(value.startsWith(FOLDER_SEPERATOR)) value = value.substring(1);
        this.fullPath = value;
        
        // The logger name is derived from the path, so a new path needs a rebuilt logger and
        // appender.
        recreateLogger();
    }
    
    @Override
    public MetaPropertyCollection getSettings() {
        return settings;
    }

    @Override
    public void setSettings(MetaPropertyCollection value) {
        settings = value;
    }

    protected Trigger getTrigger() {
        return trigger;
    }

    /**
     * The old trigger is shut down before the new one starts. Passing the instance already set
     * shuts it down and then starts it again.
     */
    protected void setTrigger(Trigger value) {
        if(trigger != null)
            trigger.shutdown();
        
        trigger = value;

        if(trigger != null)
            trigger.startup();
    }

    protected void setSuccessHandshake(Handshake value) {
        successHandshake = value;
    }
    
    protected void setFailureHandshake(Handshake value) {
        failureHandshake = value;
    }
    
    // ====================================== Expressions ==============================
    
    // Reference a tag item's *value*
    protected abstract QualifiedValue readItemValue(TagPath itemPath);

    // Reference a tag item's *source value*
    protected abstract QualifiedValue readItemSourceValue(TagPath itemPath);

    @Override
    public abstract QualityCode writeItemValue(TagPath path, Object value);
    
    protected abstract boolean hasItemChanged(TagPath path);

    @Override
    public GroupExpressionParseContext getNewExpressionParseContext() {
        return new GroupExpressionParseContext(this);
    }

    /**
     * Gets the configured datasource name for this group, or, the default datasource for the parent project if this one is not set.
     * 
     * @return the configured or default datasource
     */
    public String getDefaultDatasource() {
        // A null or empty DATA_SOURCE setting falls back to the project's default datasource from
        // the runner.
        String ds = CommonGroupProperties.DATA_SOURCE.getValueFrom(getSettings());
        
        if(ds == null || "".equals(ds))
            ds = getRunner().getDefaultDatasource();
        
        return ds;
    }
    
    /**
     * Gets the default tag provider name for the group's parent project.
     * 
     * @return the default tag provider
     */
    public String getDefaultTagProvider() {
        return this.getRunner().getDefaultTagProvider();
    }
    
    /**
     * Get the {@link TagPath} with the default tag provider for the parent project. 
     * If the {@link TagPath} already has a provider then it is returned unchanged.
     * 
     * @param path a tag path that may potentially be missing a source/provider
     * @return the original path if it already has a provider/source field; otherwise, a new tag path with re-mapped source matching the parent
     * tag provider
     */
     public TagPath getDefaultAdjustedTagPath(TagPath path) {       
        
        // A null, empty or whitespace-only source is treated as missing; only in that case is the
        // path wrapped with the project's default provider.
        return StringUtils.isBlank(path.getSource()) ? 
                new SourceAlteredTagPath(path, this.getRunner().getDefaultTagProvider()) :
                    path;
    }
    
    // ===================================== Execution Control ====================================
    
    @Override
    public void startExecution() {
        // Validates the settings, configures the subclass, claims license capacity and schedules
        // evaluation. Every failure leaves isStarted false, so the group can be started again.
        lastError = null;

        try {            
            // A disabled group goes to STOPPED, which setState accepts even though the group is
            // not started.
            if ( !CommonGroupProperties.EXECUTION_ENABLED.getValueFrom(getSettings()) ) {

                setState(GroupState.STOPPED);
                return;
            }
            
            // A second call while running does nothing, so the license is not registered twice and
            // a second executor is not added.
            if (this.isStarted) {
                reportDebugMessage("Group not started - already running.");
                return;
            }
            
            // Must be set before the state calls below, because setState accepts UNKNOWN or PAUSED
            // only while the group is started.
            this.isStarted = true;
            
            prestartCheck();
            
            // A fresh context is created on each start. An empty DATA_SOURCE resolves to the
            // runner's default inside its constructor.
            this.evalContext = new GroupEvaluationContextImpl(CommonGroupProperties.DATA_SOURCE.getValueFrom(getSettings()), getGroupLogger());
            
            // Call the implementer's configuration method
            //
            try {
                configureForExecution();
                preExecutionCheck(evalContext);
            } catch (Exception e) {
                // Lets the subclass release what configureForExecution set up, then rethrows to
                // the outer catch, which records the error and sets FATALLY_ERRORED.
                internalStopExecution(QualityCode.Error_Exception);
                // Reset so that the group can be started again later
                isStarted = false;
                throw e; 
            }
            
            // Register with the license tracker. If it's not granted, bail out early.
            //
            if(!getRunner().getOwner().getTagLicenseTracker().register(this.getTagCount())) {
                // Registration was refused, so the subclass is stopped with a license quality and
                // the group reports TAG_LIMIT_EXCEEDED. The executor is never registered.
                internalStopExecution(QualityCode.Bad_LicenseExceeded);
                setState(GroupState.TAG_LIMIT_EXCEEDED);
                isStarted = false;
                return;
            }

            // UNKNOWN is the running state until the first evaluation lets the appender decide the
            // state.
            setState(this.isPaused? GroupState.PAUSED : GroupState.UNKNOWN);
            // The first call to getExecutionRunnable builds the executor from the current rate and
            // schedule settings.
            getExecutionMetrics().setNextExecution(getExecutionRunnable().getNextExecution());
            notifyMetricsChanged();

            // Registered under the group's string id; stopExecution removes it by calling
            // unRegisterAll with that same id.
            getRunner().getExecutionManager().register(getStringId(), "mainExec", getExecutionRunnable());
        
        }catch(Exception ex) {
            lastError = ex;
            
            getLogger().error(BundleUtil.get().getStringLenient("fsql.error.UnableToStartGroup"), ex);
            setState(GroupState.FATALLY_ERRORED);
            isStarted = false;
        }
    }
    
    @Override
    public void stopExecution(GroupStopReason reason) {
        // A null quality stays for a normal stop and is passed as null to internalStopExecution;
        // the branches below choose the quality and the final state for each stop reason.
        QualityCode sdQual = null;
        GroupState endState = GroupState.STOPPED;
        
        // The flag is cleared first, so an evaluate pass that checks it afterwards returns without
        // running.
        boolean wasStarted = this.isStarted;
        isStarted = false;

        // Set the shutdown quality if not being stopped normally
        if(reason == GroupStopReason.Not_Licensed) {
            sdQual = QualityCode.Bad_LicenseExceeded;
            endState = GroupState.NOT_LICENSED;
        }
        else if(reason == GroupStopReason.Tags_Limit_Exceeded) { 
            sdQual = QualityCode.Bad_LicenseExceeded;
            endState = GroupState.TAG_LIMIT_EXCEEDED;
        } else if (reason == GroupStopReason.Project_Not_Enabled) {
            sdQual = QualityCode.Uncertain;
            endState = GroupState.PROJECT_DISABLED;
        }
        else if(reason == GroupStopReason.Demo && CommonGroupProperties.EXECUTION_ENABLED.getValueFrom(getSettings())) {
            // Demo maps to DEMO_EXPIRED only while execution is enabled; a disabled group in demo
            // mode ends as STOPPED.
            sdQual = QualityCode.Bad_TrialExpired;
            endState = GroupState.DEMO_EXPIRED;
        }
        
        // The license and executor were claimed only on a successful start, so they are released
        // only then. A failure here is logged, and the state is still set.
        if(wasStarted) {
            try {
                getRunner().getOwner().getTagLicenseTracker().unregister(this.getTagCount());
                getRunner().getExecutionManager().unRegisterAll(getStringId());

                internalStopExecution(sdQual);
            } catch (Exception e) {
                getGroupLogger().logError("fsql.error.UnableToStopGroup", e);
            }
        }
        
        // Every end state is one that setState accepts while the group is not started. If the
        // group is paused, the state stays PAUSED instead.
        setState(endState);
    }

    @Override
    public void togglePause() {
        // The flag always flips, but the visible state changes only while the group is running. A
        // stopped group that is paused becomes PAUSED on its next start.
        this.isPaused = !this.isPaused;
        if(getState().isRunning())
            setState(this.isPaused? GroupState.PAUSED : GroupState.UNKNOWN);
    }
    
    protected void notifyMetricsChanged() {
        GroupExecutionMetrics m = getExecutionMetrics();
        
        // Copies the appender's current messages into the live metrics, then sends the listener a
        // copy built from them.
        m.setMessages(grpAppender.getMessages(false));
        
        if(stateListener != null) {
            stateListener.groupMetricsChanged(new GroupMetricsChangeEvent(getId(), new GroupExecutionMetrics(m, m.getMessages())));
        }
    }

    @Override
    public Throwable getError() {
        return lastError;
    }

    protected abstract void prestartCheck() throws Exception;

    protected void preExecutionCheck(GroupEvaluationContext context) throws Exception {}
    
    protected abstract void configureForExecution() throws Exception;

    protected abstract void internalStopExecution(QualityCode qualityCode) throws Exception;

    /**
     * Builds the executor on first use. If the rate is 5 and the units are seconds, runTimeMillis
     * is 5000. A schedule that fails to parse falls back to the plain rate.
     */
    protected synchronized GeneralGroupExecutor getExecutionRunnable() {
        
        if(executionRunnable == null) {
            long runTimeMillis = TimeUnits.toMillis(CommonGroupProperties.UPDATE_RATE.getValueFrom(getSettings()), CommonGroupProperties.UPDATE_UNITS.getValueFrom(getSettings()));
    
            TimeOfDaySchedule tl = null;
            if(CommonGroupProperties.EXECUTION_SCHEDULE_MODE.getValueFrom(getSettings()) == ExecutionScheduleMode.SCHEDULE) {
                try {
                    // The schedule is given the update rate as an int, so the millisecond value is
                    // narrowed here.
                    tl = TimeOfDaySchedule.parse(CommonGroupProperties.EXECUTION_SCHEDULE.getValueFrom(getSettings()), (int) runTimeMillis);
                }catch (Exception e) { 
                    getLogger().error(String.format("[%s] Error parsing group schedule pattern, will run at defined update rate of %d ms", getName(), runTimeMillis));
                    tl = null;
                }
            }
    
            // The executor calls evaluate on each tick and is labelled with the group's string id.
            executionRunnable = new GeneralGroupExecutor(getStringId(), this::evaluate, runTimeMillis, tl);
        }
        
        return executionRunnable;
    }

    protected GroupEvaluationContext getEvaluationContext() {
        return evalContext;
    }
    
    /**
     * Runs one pass. The early returns skip the handshakes, the state update and the metrics
     * notification. Any exception marks the context as failed, and the pass still completes its
     * state and metrics steps.
     */
    protected void evaluate() {
        boolean fullExec = false;
        
        long start = System.currentTimeMillis();
        try {
            // The appender is reset at the start of each pass, and its getGroupState is read at
            // the end to choose the new state.
            this.grpAppender.reset();

            reportDebugMessage("fsql.group.debug.EvaluationStarting");
            this.lastError = null;
            
            // Bail if the group is paused
            //
            if (isPaused) {
                // The checks run in order: paused, then stopped, then whether this gateway is the
                // active one. Only the paused case touches the state.
                reportDebugMessage("fsql.group.debug.NoExecGroupPaused");
                setState(GroupState.PAUSED);
                return;
            }
            
            // Bail if the group is stopped
            //
            if(!isStarted) {
                reportDebugMessage("fsql.group.debug.EvalAfterStop");
                return;
            }
            
            // Make sure we're the active gateway
            //
            if(!getRunner().getGatewayContext().getRedundancyManager().isActive()) {
                reportDebugMessage("fsql.group.debug.NoExecDueToClusterState");
                return;
            }
            
            // Clears the writes and counters left from the previous pass, so the handshake
            // decision reflects only this pass.
            evalContext.reset();
            
            Date now = new Date();
            this.getExecutionMetrics().setLastExecutionAttempt(now);
            this.getExecutionMetrics().setNextExecution(this.getExecutionRunnable().getNextExecution());

            // Hook order: prepare, always-pre, then the trigger check, then trigger-pre and
            // trigger-post when it fires, then always-post. The queued writes are flushed after
            // always-post.
            prepareEvaluation(evalContext);
            
            runAlwaysPreEvaluation(evalContext);
            
            // Check for trigger
            //
            if (trigger != null && !trigger.evaluate(evalContext)) {
                reportDebugMessage("fsql.group.debug.NoExecDueToTrigger");
            } else {
                // This path also runs when no trigger is set, so a group without a trigger runs
                // fully on every pass.
                fullExec = true;
                this.getExecutionMetrics().setLastTriggeredExecution(new Date());                
                reportDebugMessage("fsql.group.debug.TriggerIsActive");
                
                onTriggerPreEvaluation(evalContext);
                onTriggerPostEvaluation(evalContext);
            }
            
            runAlwaysPostEvaluation(evalContext);

            // Process any queued tag/opc writes and update the write metrics
            //
            processEvaluationContext();
            
            // The trigger is acknowledged only after a full pass in which nothing threw before the
            // writes were flushed.
            if(fullExec && trigger != null) 
                trigger.acknowledge(evalContext);
            
        } catch (Exception e) {
            // fullExec may already be true here, so a failed pass that had triggered still writes
            // the failure handshake below.
            reportErrorMessage("fsql.group.error.ExecutionError", e);
            this.lastError = e;
            this.evalContext.setExecutionFailed();
        }
        
        // The handshakes and execution timing apply only to triggered passes; skipped passes
        // update only the attempt metrics.
        if(fullExec) {
            writeHandshakes(evalContext, shouldWriteFailureHandshake(evalContext));
            this.getExecutionMetrics().getExecMetric().update(start);
        }
        
        // The state comes from the appender, so an error logged during the pass can change the
        // group's state.
        setState(grpAppender.getGroupState());

        notifyMetricsChanged();
        reportDebugMessage("fsql.group.debug.EvaluationFinished");
    }

    /**
     * Writes the {@link #failureHandshake} or {@link #successHandshake}, depending on whether the evaluation failed.
     * 
     * @param ctx the context of execution that just took place
     * @param writeFailure whether the failure handshake should be written instead of the success handshake
     */
    private void writeHandshakes(GroupEvaluationContext ctx, boolean writeFailure) {
        
        try {
            if(writeFailure) {
                // The error count goes up on every failed triggered pass, even when no failure
                // handshake is configured.
                getExecutionMetrics().incrementErrorCount();
                if(failureHandshake != null) {
                    failureHandshake.write(ctx);
                }
            } else {
                if(successHandshake != null) {
                    successHandshake.write(ctx);
                }
            }
        }catch(Exception e) {
            reportErrorMessage("fsql.error.ErrorWritingHandshake", e);
        }

    }

    /** Called to determine whether the failure or success handshake should be written, depending on the execution failures. */
    protected boolean shouldWriteFailureHandshake(GroupEvaluationContext context) {
        // Failure is chosen when the pass threw, or when any write failed. For example, 3
        // successful writes and 1 failed write give the failure handshake.
        return context.lastExecutionFailed() || context.getWriteFailureCount() > 0;
    }
    
    protected abstract void prepareEvaluation(GroupEvaluationContext context) throws Exception;
    protected abstract void runAlwaysPreEvaluation(GroupEvaluationContext context) throws Exception;
    protected abstract void onTriggerPreEvaluation(GroupEvaluationContext context)throws Exception;

    protected abstract void runAlwaysPostEvaluation(GroupEvaluationContext context) throws Exception;
    protected abstract void onTriggerPostEvaluation(GroupEvaluationContext context)throws Exception;

    /**
     * Timing starts before the writes are sent. The tag write metric is updated only when at least
     * one write succeeded, while the DB write metric is updated even with a count of 0.
     */
    protected void processEvaluationContext() {
        long start = System.currentTimeMillis();
        
        // Sends the queued OPC and tag writes. The success and failure counts it sets feed the
        // metrics below and the handshake decision.
        evalContext.execute();
        
        // Update instruments
        //
        if(evalContext.getWriteSuccessCount() > 0)
            getExecutionMetrics().getTagWriteMetric().update(start, evalContext.getWriteSuccessCount());
        
        getExecutionMetrics().incrementTagWriteFailures(evalContext.getWriteFailureCount());
        
        getExecutionMetrics().getDBWriteMetric().update(start, evalContext.getDBWriteCount());
    }
    
    // ====================================== Messages ==================================
    
    protected void reportError(Throwable error) {
        reportErrorMessage(null, error);
    }
    
    protected void reportErrorMessage(String key, Throwable error, Object...args) {
        getGroupLogger().logError(key, error, args);
    }
    
    protected void reportWarningMessage(String key, Object...args) {
        getGroupLogger().logWarn(key, args);
    }
    
    protected void reportDebugMessage(String key, Object...args) {
        getGroupLogger().logDebug(key, args);
    }
    
    protected void reportInfoMessage(String key, Object...args) {
        getGroupLogger().logInfo(key, args);
    }
        
    // =================================== Internal Classes ===============================

    /**
     * Provides information and facilities to scripts or triggers during a single iteration of group evaluation.
     */
    public class GroupEvaluationContextImpl implements GroupEvaluationContext {
        // ============================ Fields ===========================

        String primaryDS;
        GroupLogger logger;
        
        /**
         * execFailed and the three counters cover one pass: reset clears them, and
         * shouldWriteFailureHandshake reads them.
         */
        boolean execFailed;
        int dbWriteCount;
        int writeSuccess = 0, writeFailures = 0;
        
        /**
         * tagWritePaths and tagWriteValues line up by index; entry i of each forms one write
         * request.
         */
        List<OPCWriteRequest> opcWrites = new ArrayList<>();
        List<TagPath> tagWritePaths = new ArrayList<>();
        List<Object> tagWriteValues = new ArrayList<>();
        
        // ================================ CTOR ===================================

        public GroupEvaluationContextImpl(String defaultDataSource, GroupLogger logger) {
            // Each start creates one instance, which is reused across passes through reset. An
            // empty name falls back to the project's default datasource.
            if (defaultDataSource == null || "".equals(defaultDataSource))
                primaryDS = AbstractGroup.this.runner.getDefaultDatasource();
            else
                primaryDS = defaultDataSource;

            this.logger = logger;
        }
        
        protected TagManager getProjectTagManager() { 
            return getGatewayContext().getProjectManager().getProjectTagManager(runner.getProjectName());
        }

        // =============================== Public API ===============================
        
        @Override
        public boolean lastExecutionFailed() {
            return execFailed;
        }

        @Override
        public void setExecutionFailed() {
            execFailed = true;
        }
        
        @Override
        public GatewayContext getGatewayContext() {
            return runner.getGatewayContext();
        }
 
        @Override
        public String getDatasourceName() {
            return primaryDS;
        }

        @Override
        public SRConnection openPrimaryConnection() throws SQLException {
            return getGatewayContext().getDatasourceManager().getConnection(primaryDS);
        }

        @Override
        public GroupLogger getLogger() {
            return logger;
        }

        public void setLogger(GroupLogger value) {
            logger = value;
        }

        /**
         * Called at the start of every pass, so queued writes and counts never carry over between
         * passes.
         */
        public void reset() {
            opcWrites.clear();
            tagWritePaths.clear();
            tagWriteValues.clear();
            execFailed = false;
            dbWriteCount = 0;
            writeFailures = 0;
            writeSuccess = 0;
        }
        
        @Override
        public int getDBWriteCount() {
            return dbWriteCount;
        }
        
        public int getWriteSuccessCount() {
            return writeSuccess;
        }
        
        @Override
        public void incrementDBWriteCount(int inc) {
            dbWriteCount += inc;
        }
        
        @Override
        public int getWriteFailureCount() {
            return writeFailures;
        }
        
        @Override
        public void queueTagWrite(TagPath path, Object value) {
            // Both lists are updated under the same lock, so concurrent callers cannot misalign a
            // path and its value.
            synchronized (this) {
                tagWritePaths.add(path);
                tagWriteValues.add(value);   
            }

        }
        
        @Override
        public void queueOpcWrite(OPCWriteRequest write) {
            opcWrites.add(write);
        }
        
        /**
         * Results are matched to the queued requests by index. An exception from the OPC write is
         * not caught here and reaches evaluate; the next reset then clears the lists.
         */
        public void execute() {
            if(!opcWrites.isEmpty()) {
                List<QualityCode> opcRes = getGatewayContext().getOpcManager().write(opcWrites);
                
                for(int i = 0; i < opcRes.size(); i++) {
                    QualityCode qc = opcRes.get(i);
                    
                    if(!qc.isGood()) {
                        getLogger().logWarn("fsql.group.warn.OpcWriteFailed", opcWrites.get(i).getNodeId(), qc.toString());
                        writeFailures++;
                    }else {
                        writeSuccess++;
                    }
                }
            }

            if (!tagWritePaths.isEmpty()) {

                try {
                    // Blocks on get() until every tag write completes, so the counts are final
                    // before processEvaluationContext reads them.
                    List<QualityCode> tagRes = getGatewayContext().getTagManager().writeAsync(tagWritePaths, tagWriteValues,
                            SecurityContext.systemContext()).get();

                    for (int i = 0; i < tagRes.size(); i++) {
                        QualityCode qc = tagRes.get(i);

                        if (!qc.isGood()) {
                            getLogger().logWarn("fsql.group.warn.TagWriteFailed", tagWritePaths.get(i), qc.toString());
                            writeFailures++;
                        } else {
                            writeSuccess++;
                        }
                    }
                } catch (Exception e) {
                    logger.logError("exceptions.exec.writeErrors", e);

                    // A failed batch counts every queued tag write as failed; for example, 4
                    // queued writes add 4 to writeFailures.
                    writeFailures += tagWritePaths.size();
                }
            }

            // The lists are cleared after sending, so calling execute again in the same pass does
            // not repeat the writes.
            opcWrites.clear();
            tagWritePaths.clear();
            tagWriteValues.clear();
        }

        @Override
        public QualifiedValue readItemValue(TagPath itemPath) {
            // These three methods delegate to the enclosing group, so scripts and triggers read
            // and write through the subclass's implementations.
            return AbstractGroup.this.readItemValue(itemPath);
        }

        @Override
        public QualityCode writeItemValue(TagPath itemPath, Object value) {
            return AbstractGroup.this.writeItemValue(itemPath, value);
        }

        @Override
        public boolean hasItemChanged(TagPath itemPath) {
            return AbstractGroup.this.hasItemChanged(itemPath);
        }
    }
    
    public static class GroupExpressionParseContext implements ExpressionParseContext {
        
        AbstractGroup grp;
        
        /**
         * Collects every path parsed through this context, without duplicates; each call to
         * getNewExpressionParseContext starts an empty set.
         */
        Set<TagPath> referencedPaths = new HashSet<>();
        
        public GroupExpressionParseContext(AbstractGroup grp) {
            this.grp = grp;
        }
        
        public Set<TagPath> getDependencies() {
            return referencedPaths;
        }

        @Override
        public Expression createBoundExpression(String path) throws RuntimeException {
            // Bind to the referenced item's source value, recording the path as a dependency

            try {
                // The parsed path is recorded before binding and may have no provider. A parse
                // failure becomes an IllegalArgumentException that names the raw reference.
                TagPath p = TagPathParser.parse(path);
                referencedPaths.add(p);
                // Bound expressions read the item's source value, not its value.
                return new TagPathReadExpression(p, grp::readItemSourceValue);
            } catch (IOException e) {
                throw new IllegalArgumentException(String.format("Invalid reference: %s", path), e);
            }
        }

        /**
         * A new factory is built on each call, using the group's default datasource as it stands
         * at that moment.
         */
        public FunctionFactory getFunctionFactory() {
            return new FSQLFunctionFactory(new ContextDelegateFunctionFactory(grp.getGatewayContext()),
                    new DefaultDBExpressionFunctionProvider(grp.getGatewayContext(), grp.getDefaultDatasource()));
        }
    }


}
