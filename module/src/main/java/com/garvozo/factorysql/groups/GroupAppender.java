/*
 * Collects a group's log events into a buffer of at most 50 EventMessage entries, ordered oldest
 * first, where a repeat of an existing message text bumps that entry's occurrence count and moves
 * it to the end instead of adding a new one. Events come in two ways: from logback through
 * append(ILoggingEvent), and from the GroupLogger methods, which build the text from a bundle key.
 * Both paths go through appendEvent, which also raises the group state on warnings and errors.
 * getMessages returns either the whole buffer or only the entries touched since its last call,
 * counted by cycleMsgCount. reset returns a warned or errored group to RUNNING only after enough
 * calls pass with no new warning or error.
 */
package com.garvozo.factorysql.groups;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.AppenderBase;

import com.garvozo.factorysql.common.groups.EventMessage;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.logging.GroupLogger;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.spi.LocationAwareLogger;

public class GroupAppender extends AppenderBase<ILoggingEvent> implements GroupLogger {

	
	private final static int MESSAGE_BUFFER_LEN = 50;
	
	private GroupState grpState = GroupState.RUNNING;
	private LinkedList<EventMessage> messages = new LinkedList<EventMessage>();
	private int cycleMsgCount = 0;
	private int seqCount = 0;
	private Logger parentLogger;
	private int successCounter = 0;

	
	public GroupAppender(Logger parentLogger) {

		this.parentLogger = parentLogger;
	}
	
	public void reset() {
		
		// After a warning or error, successCounter climbs from 0 to 3 on the first three calls,
		// and the fourth call restores RUNNING; any warning or error in between sets the counter
		// back to 0 through updateGroupState.
		if(grpState == GroupState.ERRORED || grpState == GroupState.WARNED) {
			
			if (successCounter < 3) {
				successCounter++;
			}
			else {
				grpState = GroupState.RUNNING;
				successCounter = 0;
			}
			
		} else  {
			grpState = GroupState.RUNNING;
			successCounter = 0;
		}
	}
	
	public GroupState getGroupState() {
		
		return grpState;
	}
	
	protected void updateGroupState(GroupState state) {
		
		// The state is replaced only when the new state's integer code is smaller, so which state
		// wins depends on the codes in GroupState.
		if(state.toInt() < grpState.toInt())
			grpState = state;
		
		if (state == GroupState.ERRORED || state == GroupState.WARNED)
			successCounter = 0;
	}
	
	protected int getNextSequenceId() {
		
		// Locking on the buffer keeps ids unique when events arrive from several threads.
		synchronized(messages) {
			return seqCount++;
		}
	}
	
	/**
	 * Searches newest to oldest and returns the most recent entry with the same text; callers must
	 * hold the lock on messages.
	 */
	protected EventMessage findPreviousEvent(EventMessage ev) {
		
		String msg = ev.getMessage();
		EventMessage nxt;
		Iterator<EventMessage> itr = messages.descendingIterator();
		while(itr.hasNext()) {
			nxt = itr.next();
			if(TypeUtilities.equals(nxt.getMessage(), msg)) {
				return nxt;
			}
		}

		return null;
	}
	
	
	
	@Override
	protected void append(ILoggingEvent event) {
		
		EventMessage msg = new EventMessage(getNextSequenceId());
		msg.setEventTime(new Date(event.getTimeStamp()));
		msg.setMessage(event.getFormattedMessage());
		msg.setLevel(event.getLevel());
		
		if(event.getThrowableProxy() != null) {
			msg.setDetails(ThrowableProxyUtil.asString(event.getThrowableProxy()));
		}
		// Passes true so an event that already came through logback is not sent to parentLogger
		// again.
		appendEvent(msg, true);
	}

	protected void appendEvent(EventMessage ev, boolean dontReportToLog4J) {
		
		boolean doReport = false;
		switch(ev.getLevel().toInt()) {
		case Level.WARN_INT: updateGroupState(GroupState.WARNED); break;
		case Level.ERROR_INT: updateGroupState(GroupState.ERRORED); break;
		}
		
		synchronized(messages) {
			
			EventMessage previous = findPreviousEvent(ev);
			if(previous != null) {
				
				previous.incrementOccurance();
				
				// Move the previous event to the end
				messages.remove(previous);
				messages.add(previous);
				
			} else {
				// Only a message text not already in the buffer is forwarded, and only when the
				// caller allows it; repeats only raise their count.
				doReport = !dontReportToLog4J;
				messages.add(ev);
			}
			
			// If there's too many messages, removed the oldest
			while(messages.size() > MESSAGE_BUFFER_LEN ) {
				messages.removeFirst();
			}
			// Repeats count too, so a message moved to the end is returned again by the next
			// partial getMessages.
			cycleMsgCount ++;
		}
		
		// Logging happens after the lock is released, so the parent logger never runs while the
		// buffer is locked.
		if(doReport){
			parentLogger.log(
					null, 
					parentLogger.getName(), 
					toLocationAwareLoggerLevel(ev.getLevel()), 
					ev.getMessage(), 
					null, 
					null);
		}
		
	}
	
	protected int toLocationAwareLoggerLevel(Level level) {
        
        switch (level.toInteger()) {
            case Level.DEBUG_INT: return LocationAwareLogger.DEBUG_INT;
            case Level.ERROR_INT: return LocationAwareLogger.ERROR_INT;
            case Level.INFO_INT: return LocationAwareLogger.INFO_INT;
            case Level.WARN_INT: return LocationAwareLogger.WARN_INT;
            case Level.TRACE_INT: return LocationAwareLogger.TRACE_INT;
        }
        
        // Any level not matched above is logged as INFO.
        return LocationAwareLogger.INFO_INT;
    }
	
	public EventMessage[] getMessages(boolean allMessages) {
		
		synchronized(messages) {
			
			// With 50 entries and cycleMsgCount 3, the loop below copies indexes 47 to 49; when
			// the count reaches the buffer size, the whole buffer is returned instead.
			if(allMessages || cycleMsgCount >= messages.size()) {
				
				cycleMsgCount = 0;
				return messages.toArray(new EventMessage[messages.size()]);
			}
			
			if(cycleMsgCount == 0) {
				// Null, not an empty array, means nothing was added since the last call.
				return null;
			}
			
			EventMessage[] ret = new EventMessage[cycleMsgCount];
			for(int i = 0, j = messages.size() - cycleMsgCount; j < messages.size(); j++, i++) {
				ret[i] = messages.get(j);
			}
			cycleMsgCount = 0;
			return ret;
		}
	}

	public void close() {}

	public boolean requiresLayout() {
		return false;
	}
	
	protected void append(Level level, Throwable cause, String key, Object... arguments) {
		
		// Messages below the parent logger's level are dropped. New ones are passed on to
		// parentLogger because the flag is false.
		if(parentLogger.isEnabledFor(level)) {
			
			appendEvent(new EventMessage(getNextSequenceId(), level, BundleUtil.get().getStringLenient(key, arguments), cause), false);
		}
	}
	
	@Override
	public void reportInfo(String key, Object... arguments) {
		
		// Info reports skip the level check and are never forwarded to parentLogger.
		appendEvent(new EventMessage(getNextSequenceId(), Level.INFO, BundleUtil.get().getStringLenient(key, arguments), null), true);
	}

	
	//
	//  Methods from the GroupLogger interface
	//
	
	@Override
	public boolean isDebugEnabled() {
		return parentLogger.isDebugEnabled();
	}

	@Override
	public void logDebug(String key, Object... arguments) {
		append(Level.DEBUG, null, key, arguments);
	}

	@Override
	public void logError(String key,Throwable cause, Object... arguments) {
		append(Level.ERROR, cause, key, arguments);
	}

	@Override
	public void logInfo(String key, Object... arguments) {
		append(Level.INFO, null, key, arguments);
	}

	@Override
	public void logWarn(String key, Object... arguments) {
		append(Level.WARN, null, key, arguments);
	}
}
