package com.garvozo.factorysql;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;

import org.apache.log4j.Level;

/**
 * The TagLicenseTracker class is responsible for tracking how many tags
 * have been registered against the license's tag limit.
 */
public class TagLicenseTracker {
    private int count;
    /**
     * A limit of 0 or less means no limit; every check requires limit > 0.
     */
    private int limit = 0;
    private LoggerEx log;
    /**
     * Constructor
     */
    public TagLicenseTracker() {
        log = LoggerEx.newBuilder().build("gateway.TagLicenseTracker"); 
    }

    /**
     * Get the current tag count
     * @return Number of currently tracked and registered tags
     */
    public int getRegistered() {
        synchronized(this) {
            return count;
        }
    }
    
    public void updateLimit(int value) {
        synchronized(this) {
            limit = value;
        }
    }
    
    public boolean isOver() {
        synchronized(this) {
            // count can exceed limit when updateLimit lowers the limit below the number already
            // registered; register alone never goes past it.
            return limit > 0 && count > limit;
        }
    }
    
    public int getCurrentLimit() {
        synchronized(this) {
            return limit;
        }
    }

    public int getRemainingTags() {
        synchronized(this) {
            // E.g. limit 100, count 95 gives 5. With no limit (0) the result is negative, e.g. 0 -
            // 12 = -12.
            return limit - count;
        }
    }
    
    /**
     * Register one tag <br>
     * This is a convenience alias for {@link #register(int)} with an argument value of 1.
     * @return True if the tag was successfully registered, or false if it would exceed the current tag limit.
     */
    public boolean register() {
        return register(1);
    }
    
    /**
     * Register a given number of additional tags
     * @param num The number to add
     * @return True if the tags were successfully registered, or false if the tag list would exceed the current tag limit.
     */
    public boolean register(int num) {
        synchronized(this) {
            log.tracef("Registering %d tags. %d tags already registered, limit is %d", num, count, limit);
            // Registration is all-or-nothing. E.g. with limit 100 and count 95, register(10)
            // returns false and count stays 95.
            if (limit > 0 && count+num > limit) {
                // The warning is rate-limited, so repeated rejected registrations do not flood the
                // log.
                LogUtil.logOncePerMinute(log, Level.WARN, 
                        String.format("Attempted to add %d tags to license limited to %d tags; %d tags already registered.", 
                                num, limit, count));
                return false;
            }
            count+=num;
            return true;
        }
    }
    
    /** Unregister one tag (alias for {@link #unregister(int)} with an argument value of 1 */
    public void unregister() {
        unregister(1);
    }
    /**
     * Unregister a given number of tags
     * @param num The number of tags to remove from the current count
     */
    public void unregister(int num) {
        synchronized(this) {
            count-=num;
        }
        log.tracef("Unregistered %d tags, count is now %d", num, count);
    }

}
