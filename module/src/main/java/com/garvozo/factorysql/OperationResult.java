package com.garvozo.factorysql;

/**
 * Used for either quickly determining success or failure, or returning *why*
 * an operation failed, in addition to whether it succeeded or not. In the event
 * that an operation cannot return any errors associated with it, this class is 
 * still useful since it is simply a struct-style container for the result fields.
 */
public class OperationResult {
    private boolean success;
    private String message;
    private Throwable err;
    
    
    /**
     * This is the only constructor that can report success; the others always mark failure.
     */
    public OperationResult(boolean success) {
        this.success = success;
    }
    
    public OperationResult(String failureMessage) {
        this.success = false;
        this.message = failureMessage;
    }
    
    public OperationResult(Throwable failureError) {
        this.success = false;
        this.err = failureError;
    }
    
    public OperationResult(String failMessage, Throwable failureError) {
        this.success = false;
        this.message = failMessage;
        this.err = failureError;
    }
    
    
    public boolean isSuccessful() {
        return success;
    }

    public void setSuccessful(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public Throwable getError() {
        return err;
    }

    public void setError(Throwable err) {
        this.err = err;
    }    
    
    /**
     * Convenience method that will perform flow control for you.
     * If the operation was a failure with an error, this will throw either
     * an Exception with the message field as its message and err as the cause,
     *  or err if there is no message provided.
     * @return true if success is reported.
     * @throws Throwable The message string, if present, will be used as the message in a generic Exception, and the current err field will be used as its cause.
     * If the message string is not present, err will be directly thrown (unchanged).
     */
    public boolean verifySuccess() throws Throwable {
        // A failure with no error does not throw; it just returns false. E.g. new
        // OperationResult("bad") returns false here.
        if (!success && err != null) {
            if (message != null) {
                // The message wraps the error, so callers see the message and can still reach err
                // as the cause.
                throw new Exception(message, err);
            }
            throw err;
        }
        return success;
    }
    
}
