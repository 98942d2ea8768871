package com.garvozo.factorysql.common.groups;

import ch.qos.logback.classic.Level;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * A serializable event message with a level, a message, optional details taken from a cause,
 * a sequence id and an occurance count with the time of the last occurance.
 */
@SuppressWarnings("serial")
public class EventMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Date eventTime;

    private String message;
    private String details; //description to seek further details

    /**
     * Not serialized, so the cause is lost when the message is sent or stored. The details text is
     * what survives.
     */
    private transient Throwable cause;
    private Level level;
    private int seqId;
    private int occuranceCount;

    public EventMessage()
    {
    }

    /**
     * Stamps the event time with the current time. The no-argument constructor leaves it null.
     */
    public EventMessage(int sequenceId)
    {
        this.seqId = sequenceId;
        eventTime = new Date();
    }

    public EventMessage(int sequenceId, Level alertLevel, String alertMessage, Throwable rootCause)
    {
        this(sequenceId);
        this.message = alertMessage;
        this.level = alertLevel;
        setDetails(rootCause);
    }

    /**
     * A null cause leaves the cause and details unchanged. Only the cause and one nested cause
     * contribute their messages.
     */
    public void setDetails(Throwable cause)
    {
        //only the messages are saved as details, not the stack trace
        if (cause != null) {
            this.cause = cause;
            details = cause.getLocalizedMessage();

            //include the message of the nested cause
            if (cause.getCause() != null)
                details += "\n\r" + cause.getCause().getLocalizedMessage();
        }
    }

    public Throwable getCause()
    {
        return cause;
    }

    public Date getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(Date eventTime)
    {
        this.eventTime = eventTime;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }

    public Level getLevel()
    {
        return level;
    }

    public void setLevel(Level level)
    {
        this.level = level;
    }

    public int getSeqId()
    {
        return seqId;
    }

    public void setSeqId(int seqId)
    {
        this.seqId = seqId;
    }

    public int getOccuranceCount()
    {
        return occuranceCount;
    }

    public void setOccuranceCount(int occuranceCount)
    {
        this.occuranceCount = occuranceCount;
    }

    /**
     * Also moves the event time to now, so the event time reflects the most recent occurance
     * rather than the first.
     */
    public void incrementOccurance()
    {
        occuranceCount++;
        eventTime = new Date();
    }

    public static class EventMessageSeqIdComparator implements Comparator<EventMessage>, Serializable
    {
        /**
         * Compare two event messages based on the sequence ids of the messages.
         *
         * @param o1 event message 1
         * @param o2 event message 2
         * @return 0 - they are equal, positive value - o1>o2, negative o1<o2
         */
        @Override
        public int compare(EventMessage o1, EventMessage o2)
        {
            return o1.getSeqId() - o2.getSeqId();
        }
    }
}
