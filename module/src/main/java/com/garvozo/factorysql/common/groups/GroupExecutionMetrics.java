/*
 * Tracks a group's execution times, error and tag write failure counts, three StatMetric objects
 * and an array of EventMessage entries. Setters and increments raise a transient change flag when
 * a value differs, and hasChanged reads and clears it, so a caller can poll it to decide whether
 * to publish the metrics, for example in a GroupMetricsChangeEvent.
 */
package com.garvozo.factorysql.common.groups;

import com.garvozo.ignition.common.StatMetric;
import com.garvozo.ignition.common.TypeUtilities;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class GroupExecutionMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Date lastExecution;
    private Date lastTrigger;
    private Date nextExecution;
    private long totalErrors;
    private long tagWriteFailures;
    /**
     * The StatMetric objects are handed out by their getters without copying, so callers update
     * them in place, and such updates never raise the change flag.
     */
    private StatMetric executions, tagWrites, dbWrites;
    private EventMessage[] messages;
    //this is a transient field, client <-> server copies are not maintained
    private transient boolean hasChanged = false;

    public GroupExecutionMetrics()
    {
        executions = new StatMetric();
        tagWrites = new StatMetric();
        dbWrites = new StatMetric();
    }

    /**
     * Copies execution info and, if messages are not null, a copy of the given messages array
     *
     * @param copy     the execution info to copy fields from
     * @param messages replacement array
     */
    public GroupExecutionMetrics(GroupExecutionMetrics copy, EventMessage[] messages)
    {
        // A null source yields a fresh instance, so the copy starts with empty StatMetric objects
        // and no dates.
        if (copy == null)
            copy = new GroupExecutionMetrics();

        lastExecution = copy.lastExecution;
        nextExecution = copy.nextExecution;
        lastTrigger = copy.lastTrigger;
        totalErrors = copy.totalErrors;
        tagWriteFailures = copy.tagWriteFailures;
        // Only references are copied, so the new instance shares its StatMetric objects with the
        // source and updates through either are seen by both.
        executions = copy.executions;
        tagWrites = copy.tagWrites;
        dbWrites = copy.dbWrites;

        executions = copy.executions;
        tagWrites = copy.tagWrites;
        dbWrites = copy.dbWrites;

        // The array is copied but its EventMessage elements are shared; a null argument leaves
        // messages null instead of taking the source's.
        if (messages != null) {
            this.messages = new EventMessage[messages.length];
            System.arraycopy(messages, 0, this.messages, 0, messages.length);
        }
        // A new copy always reports a change on its first hasChanged call.
        hasChanged = true;
    }

    public StatMetric getExecMetric()
    {
        return executions;
    }

    public StatMetric getTagWriteMetric()
    {
        return tagWrites;
    }

    public StatMetric getDBWriteMetric()
    {
        return dbWrites;
    }

    public Date getLastExecutionAttempt()
    {
        return lastExecution;
    }

    public Date getNextExecution()
    {
        return nextExecution;
    }

    public void setLastExecutionAttempt(Date lastExecution)
    {
        // The flag is ORed so that setting a value back to its old one cannot clear a change
        // hasChanged has not yet read.
        hasChanged = hasChanged || !TypeUtilities.equals(this.lastExecution, lastExecution);
        this.lastExecution = lastExecution;
    }

    public void setNextExecution(Date nextExecution)
    {
        hasChanged = hasChanged || !TypeUtilities.equals(this.nextExecution, nextExecution);
        this.nextExecution = nextExecution;
    }

    public Date getLastTriggeredExecution()
    {
        return this.lastTrigger;
    }

    public void setLastTriggeredExecution(Date lastTrigger)
    {
        hasChanged = hasChanged || !TypeUtilities.equals(this.lastTrigger, lastTrigger);
        this.lastTrigger = lastTrigger;
    }

    public long getErrorCount()
    {
        return totalErrors;
    }

    public void setErrorCount(long value)
    {
        hasChanged = hasChanged || totalErrors != value;
        totalErrors = value;
    }

    public void incrementErrorCount()
    {
        ++totalErrors;
        hasChanged = true;
    }

    public long getTagWriteFailures() { return tagWriteFailures; }

    public void incrementTagWriteFailures(int count)
    {
        // Zero or negative counts are ignored and leave the flag untouched.
        if (count > 0) {
            tagWriteFailures += count;
            hasChanged = true;
        }
    }

    public EventMessage[] getMessages()
    {
        return messages;
    }

    public void setMessages(EventMessage[] newMessages)
    {
        // A null array never raises the flag but still replaces the stored messages.
        if (newMessages != null)
            hasChanged = hasChanged || !TypeUtilities.equals(messages, newMessages);
        messages = newMessages;
    }
    
    public boolean hasChanged()
    {
        // Reading clears the flag, so a second call returns false until a setter records a new
        // change.
        boolean ret = hasChanged;
        hasChanged = false;
        return ret;
    }
}
