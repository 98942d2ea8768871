package com.garvozo.factorysql.evaluation;

/**
 * Thrown when a group's items, where clause or row selection cannot be evaluated. Causes from
 * other layers are wrapped, so evaluation callers only handle this type.
 */
public class EvaluationException extends Exception implements WrappedException
{
    public EvaluationException(String message)
    {
        super(message);
    }

    public EvaluationException(Throwable cause)
    {
        super(cause);
    }

    public EvaluationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
