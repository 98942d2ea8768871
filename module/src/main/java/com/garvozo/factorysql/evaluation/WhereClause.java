/*
 * Row selector whose where clause text comes from a string expression parsed with the group's
 * expression context. `parse` marks the clause as dynamic when the context recorded dependencies
 * during parsing. `startup` starts the expression, and `execute` evaluates it and prefixes "WHERE
 * ". The result is cached for `getWhereClause` until the next `execute`. Values appear inline in
 * the text, so `getParameters` supplies no placeholders.
 */
package com.garvozo.factorysql.evaluation;

import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.data.db.Parameter;
import com.garvozo.factorysql.groups.AbstractGroup;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.parsing.StringParser;
import com.garvozo.ignition.common.model.values.QualifiedValue;

public class WhereClause implements RowSelector
{
    private boolean isDynamic = false;          // True if the whereEx contains at least one binding
    private Expression whereEx = null;
    /**
     * Empty until the first successful `execute`; a failed evaluation leaves the previous text in
     * place.
     */
    private String lastExecRes = "";

    public WhereClause(Expression expr, boolean isDynamic)
    {
        this.whereEx = expr;
        this.isDynamic = isDynamic;
    }

    public void startup() throws InvalidConfigurationExeception
    {
        // Starting the expression subscribes to any tags it is bound to
        if(this.whereEx != null)
            this.whereEx.startup();
    }

    public void shutdown()
    {
        if(this.whereEx != null)
        {
            this.whereEx.shutdown();
            // Clearing the field means a later `startup` does nothing, because its null check
            // skips the expression.
            this.whereEx = null;
        }
    }

    public boolean isDynamic()
    {
        return this.isDynamic;
    }

    public void execute() throws EvaluationException
    {
        QualifiedValue v = null;
        try
        {
            v = this.whereEx.execute();
        }
        catch(Exception e)
        {
            throw new EvaluationException("Error evaluating WHERE clause.", e);
        }

        // A result with bad quality is rejected, and `lastExecRes` keeps its earlier value.
        if(!v.getQuality().isGood())
            throw new EvaluationException("Where clause contains items with bad quality");

        // Example: if the expression evaluates to "id > 5", the cached text is "WHERE id > 5".
        this.lastExecRes =  (this.whereEx == null) ? "" : String.format("WHERE %s", TypeUtilities.toString(v.getValue()));
    }

    public String getWhereClause()
    {
        try
        {
            return this.lastExecRes;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Parameter[] getParameters()
    {
        // Null because the clause carries its values inline rather than as placeholder parameters.
        return null;
    }


    public String toString()
    {
        try
        {
            return getWhereClause();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static WhereClause parse(AbstractGroup.GroupExpressionParseContext ctx, String whereClause)
            throws InvalidConfigurationExeception
    {
        StringParser parser = new StringParser();
        Expression exp;
        try
        {
            exp = parser.parse(whereClause, ctx);
        }
        catch(Exception e)
        {
            throw new InvalidConfigurationExeception("Error parsing where clause.", e);
        }
        // Dependencies are read from the context after parsing, so any binding found in the string
        // makes the clause dynamic.
        return new WhereClause(exp, !ctx.getDependencies().isEmpty());
    }
}
