/*
 * The scheduler asks `getNextExecDelayMillis` how long to wait and then calls `run`. Without a
 * schedule, the first delay is 1000 ms and every later delay is `runRate`, and `run` always
 * executes the target. With a schedule, `nextRunTime` is recomputed when it has passed or lies
 * more than a day ahead. The delay is clamped between 10 ms and 60 s, and `run` skips until
 * `nextRunTime` is reached, so long waits turn into one-minute polling. `lastRun` and
 * `nextRunTime` are the state shared across these calls.
 */
package com.garvozo.factorysql.evaluation;

import com.garvozo.ignition.common.execution.SchedulingController;
import com.garvozo.ignition.common.execution.SelfSchedulingRunnable;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.common.util.TimeOfDaySchedule;

import java.util.Date;

/**
 * General purpose group execution scheduling tool. Runs the target either at a fixed rate or according to a
 * time of day schedule.
 */
public class GeneralGroupExecutor implements SelfSchedulingRunnable
{
    private static final LoggerEx LOGGER = LoggerEx.newBuilder().build("sqlbridge.TransactionGroups.Evaluation.ExecutionManager");


    /**
     * 86,400,000 ms; a `nextRunTime` further ahead than this is treated as stale and recomputed.
     */
    protected static final long ONE_DAY_MS = 1000L * 60L * 60L * 24L;

    private final Runnable targetRunnable;


    private final long runRate;
    private final TimeOfDaySchedule runSchedule;

    /**
     * Zero means the target has never run, which gives the fixed-rate mode its 1000 ms first
     * delay.
     */
    protected long lastRun = 0L;
    /**
     * Zero makes the first validation see a difference of zero or less, which forces a
     * calculation.
     */
    protected long nextRunTime = 0L;

    private String execId;

    public GeneralGroupExecutor(String id, Runnable target, long runRate, TimeOfDaySchedule runSchedule)
    {
        this.targetRunnable = target;
        this.runRate = runRate;
        this.runSchedule = runSchedule;
        this.execId = id;
    }



    public Date getNextExecution()
    {
        // May recompute `nextRunTime` as a side effect; without a schedule this reports roughly
        // now plus `runRate` once the stored time has passed.
        validateNextRun(System.currentTimeMillis());
        return new Date(this.nextRunTime);
    }

    @Override
    public long getNextExecDelayMillis()
    {
        return getNextExecDelayMillis(System.currentTimeMillis());
    }

    @Override
    public void run()
    {
        run(System.currentTimeMillis());
    }

    protected long getNextExecDelayMillis(long now)
    {
        long ret = 1000L;
        if(this.runSchedule == null)
        {
            // Once a run has happened, fixed-rate mode returns `runRate` directly, without the
            // trace log.
            if(this.lastRun > 0L)
                return this.runRate;
        }
        else
        {
            validateNextRun(now);
            // Example: if the next event is 5 minutes away, min(60000, 300000) gives 60000, so
            // `run` is called after a minute, finds now < `nextRunTime` and skips; if the event is
            // 3 ms away, the floor gives 10.
            ret = Math.min(60000L, Math.max(this.nextRunTime - now, 10L));
        }
        LOGGER.tracef("(id=%s) Will delay for %s",this.execId, ret);
        return ret;
    }

    protected long calculateNextExecDelay(long now)
    {
        validateNextRun(now);
        // Unlike `getNextExecDelayMillis`, no cap or floor is applied to this difference.
        return this.nextRunTime - now;
    }

    protected void validateNextRun(long now)
    {
        long diff = this.nextRunTime - now;
        // Covers a time that is due or already past, and also one left more than a day ahead, for
        // example after the system clock is set back.
        if(diff <= 0L || diff > ONE_DAY_MS)
            calculateNextRun(now);
    }

    protected void calculateNextRun(long now)
    {
        if(this.runSchedule == null)
            this.nextRunTime = now + this.runRate;
        else
        {
            TimeOfDaySchedule.ScheduledTime st = this.runSchedule.nextEvent(now);
            // When the schedule has no next event, the next run falls back to `runRate` from now.
            if(st == null)
                this.nextRunTime = (now + this.runRate);
            else
                this.nextRunTime = st.getAbsoluteDate().getTime();
        }
        if(LOGGER.isDebugEnabled())
            LOGGER.debugf("(id=%s) Next run scheduled for %s",this.execId, new Date(this.nextRunTime));
    }

    protected void run(long now)
    {
        // `run` never advances `nextRunTime`; after a run at or past that time, the next delay
        // query sees a difference of zero or less and computes the following event.
        if(this.runSchedule != null && now < this.nextRunTime)
        {
            LOGGER.tracef("(id=%s) Will not execute, current time is not greater than next run (%s < %s)",
                    this.execId, now, this.nextRunTime);
        }
        else
        {
            LOGGER.tracef("(id=%s) Executing now", this.execId);
            // `lastRun` is set before the target runs, so it is recorded even if the target
            // throws.
            this.lastRun = now;
            this.targetRunnable.run();
        }
    }

    @Override
    public void setController(SchedulingController controller)
    {

    }

}
