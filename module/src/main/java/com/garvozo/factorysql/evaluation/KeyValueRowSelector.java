/*
 * `startup` turns each binding into a `ColumnParameter`. A tag binding also gets a
 * `BindingEvaluator` that shares that column's `Parameter` object, so evaluating the tag writes
 * straight into the value the clause uses. `execute` first refreshes the tag values, then rebuilds
 * the clause text and the placeholder parameter array. `getWhereClause` and `getParameters` return
 * the results of the last `execute`. `startup` must run before `execute`, and `shutdown` stops the
 * tag expressions.
 */
package com.garvozo.factorysql.evaluation;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.data.db.ColumnParameter;
import com.garvozo.factorysql.evaluation.data.db.Parameter;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.exceptions.TagNotFoundException;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Composes the where clause of a group from key/value pairs, where each key is a column and each value is
 * either a tag binding or a static value.
 * <ul>
 * <li>Each valid binding adds a column / Parameter pair</li>
 * <li>If a value is null, the column is compared with IS NULL, otherwise it is compared to a '?' placeholder
 * and the Parameter is returned from getParameters()</li>
 * <li>Tag bound Parameters are updated on each execution</li>
 * </ul>
 * If an evaluation fails, getParameters() returns null.
 */
public class KeyValueRowSelector implements RowSelector
{

    Group owner;
    ColumnBinding[] bindings;
    /**
     * One entry per valid binding, kept in binding order, which fixes both the column order and
     * the placeholder order.
     */
    List<ColumnParameter> cvs;
    /**
     * Created in the constructor, so `shutdown` can iterate it even when `startup` returned early
     * or never ran.
     */
    List<BindingEvaluator> eval;
    /**
     * Null until the first successful `execute`, and set back to null when an evaluation fails.
     */
    Parameter[] generatedParams = null;

    /**
     * Placed on both sides of each column name; a null quote character becomes an empty string.
     */
    String qC;

    String lastEval = "";

    public KeyValueRowSelector(Group owner, ColumnBinding[] bindings, String columnQuoteChar)
    {
        this.eval = new ArrayList<>();
        this.owner = owner;
        this.bindings = bindings;
        this.qC = StringUtils.defaultString(columnQuoteChar);
    }

    @Override
    public void startup() throws InvalidConfigurationExeception
    {
        // With no bindings, `cvs` stays null and `execute` also returns early, so the clause
        // remains empty.
        if(this.bindings == null || this.bindings.length == 0)
            return;


        ExpressionParseContext exprCtx = owner.getNewExpressionParseContext();

        this.cvs = new ArrayList<>();

        for(int i = 0; i < this.bindings.length; i++)
        {
            ColumnBinding b = bindings[i];
            // Bindings with a blank column name are skipped and never appear in the clause.
            if(!isValid(b))
                continue;

            if(b.getBindingType() == ItemTargetTypes.TAG)
            {
                ColumnParameter cp = new ColumnParameter(b.getColumnName());
                try
                {
                    TagPath p = TagPathParser.parse(ModuleMeta.GROUP_ROOT.getSource(),
                            TypeUtilities.toString(b.getBindingTarget()));

                    Expression boundTag = exprCtx.createBoundExpression(p.toString());
                    boundTag.startup(); // Immediately subscribe to the passed items.

                    // The evaluator receives the same `Parameter` instance held by `cp`, which is
                    // how tag values reach the clause without copying.
                    eval.add(new BindingEvaluator(cp.getValue(), boundTag));
                    this.cvs.add(cp);
                }
                catch(IOException | TagNotFoundException tnf)
                {
                    // An unparsable path or a missing tag only drops this column from the clause;
                    // any other failure below aborts `startup` with a configuration exception.
                    owner.getLogger()
                            .warn(String.format("The tag path '%s' in the key/value bindings is not valid.",
                                    TypeUtilities.toString(b.getBindingTarget())));
                }
                catch(Exception e)
                {
                    throw new InvalidConfigurationExeception("fsql.exceptions.config.KeyValueBindings.TagBindError", e);
                }
            }
            else
            {
                // A static value is stored as given; a null target later produces an "is null"
                // comparison instead of a placeholder.
                this.cvs.add(new ColumnParameter(b.getColumnName(), b.getBindingTarget()));
            }
        }
    }

    protected boolean isValid(ColumnBinding binding)
    {
        return !StringUtils.isBlank(binding.getColumnName());
    }

    @Override
    public void shutdown()
    {
        if(this.eval != null)
        {
            // Any expressions started before a failure in `startup` are in this list, so they are
            // shut down as well.
            for(BindingEvaluator be : this.eval)
                be.shutdown();
        }
    }

    @Override
    public void execute() throws EvaluationException
    {
        if(this.bindings == null || this.bindings.length == 0)
        {
            this.lastEval = "";
            return;
        }
        // Example: a tag binding on line whose value is 7, then a static null on shift, with quote
        // char `"`, gives `WHERE "line" = ? AND "shift" is null`, and the parameters are just the
        // line parameter.
        StringBuilder wc = new StringBuilder("WHERE ");

        try
        {
            // Evaluation comes first so the null checks below see the current tag values.
            evaluateBindings();
            int i;
            List<Parameter> genParams;
            genParams = new ArrayList<>();
            for(i = 0; i < this.cvs.size(); i++)
            {
                ColumnParameter cv = this.cvs.get(i);
                Parameter p = cv.getValue();

                wc.append(qC).append(cv.getName()).append(qC);

                // A null value needs "is null" because "= ?" with null would not match; only
                // non-null values become parameters, so the array lines up with the `?` marks.
                if(p.getValue() == null)
                    wc.append(" is null");
                else
                {
                    wc.append(" = ?");
                    genParams.add(p);
                }

                // The separator is added between columns but not after the last one.
                if(i < this.cvs.size() - 1)
                    wc.append(" AND ");
            }
            this.generatedParams = genParams.toArray(new Parameter[genParams.size()]);
        }
        catch(Exception e)
        {
            // `lastEval` is assigned only after the try block, so after a failure it still holds
            // the previous clause while the parameters are null.
            this.generatedParams = null;
            throw new EvaluationException(
                    BundleUtil.get().getStringLenient("fsql.group.error.keyValueEvalError"), e);
        }

        this.lastEval = wc.toString();
    }

    @Override
    public String getWhereClause()
    {
        return this.lastEval;
    }

    protected void evaluateBindings() throws Exception
    {
        if(this.eval != null)
        {
            for(BindingEvaluator be : this.eval)
            {
                be.evaluate();
            }
        }

    }

    @Override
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

    @Override
    public Parameter[] getParameters()
    {
        return this.generatedParams;
    }

    public List<ColumnParameter> getColumnParameters()
    {
        // Null before `startup`, or when there were no bindings.
        return this.cvs;
    }

    /**
     * Binding Evaluator is a tuple for each item that is being used to parameterize values. This does not apply
     * to constants.
     */
    private class BindingEvaluator
    {
        protected Parameter param;
        protected Expression e;

        public BindingEvaluator(Parameter p, Expression e)
        {
            param = p;
            this.e = e;
        }

        public void evaluate() throws Exception
        {
            QualifiedValue qv = this.e.execute();

            // Bad quality throws before the parameter is written; `execute` wraps this and clears
            // the parameters.
            if(!qv.getQuality().isGood())
                throw new EvaluationException("Key/value parameters items have bad quality");

            // Only the raw value is kept; the quality is not passed on to the parameter.
            this.param.setValue(qv.getValue());
        }

        public void shutdown()
        {
            if(this.e != null)
                this.e.shutdown();
        }
    }

}
