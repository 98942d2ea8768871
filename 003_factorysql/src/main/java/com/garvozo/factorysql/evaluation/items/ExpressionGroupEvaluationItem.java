/*
 * Evaluates a group item by running an expression and reporting its result as a qualified value.
 * The item is read-only: write does nothing, writeImmediate returns Bad_Unsupported and isWritable
 * returns false. initialize connects the expression to a gateway context wrapped so that script
 * lookups resolve against the owning group's project, and starts it before the base initialization
 * runs. unInitialize tears down the base first and then the expression. The nested
 * SqlExecuteExpression is an expression node that runs its single child's string result as SQL
 * against a named datasource, returning a dataset, an update result or a scalar.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.BasicDataset;
import com.garvozo.ignition.common.Dataset;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.SQLQueryType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayContextDecorator;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.SQLException;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class ExpressionGroupEvaluationItem extends AbstractAlarmableExecutableEvaluationItem {

    /**
     * The expression evaluated each cycle; it may be null, which evaluateValue reports as a
     * configuration error and the lifecycle methods skip.
     */
    Expression expr;
    /**
     * Tag paths the expression depends on, returned as given by getDependentItems.
     */
    Set<TagPath> dependencies;

    public ExpressionGroupEvaluationItem(Group owner, String name, boolean allowNulls, DataType type, Expression expression, Set<TagPath> dependencies, ValueScaler scaler, AlarmConfiguration alarmConfig) {
        super(owner, name, allowNulls, type, scaler, alarmConfig);
        this.expr = expression;
        this.dependencies = dependencies;
    }

    public Set<TagPath> getDependentItems() {
        return dependencies;
    }

    /**
     * Wraps the gateway context so that expression code asking for a script manager gets the
     * owning group's project script manager rather than the delegate's.
     */
    private class GroupGatewayContextDecorator extends GatewayContextDecorator
    {
        private GroupGatewayContextDecorator(@Nonnull GatewayContext delegate) {
            super(delegate);
        }

        @Override
        public ScriptManager getScriptManager() {
            ProjectManager projectManager = getProjectManager();
            // With no project manager there is no project scope to use, so the delegate's script
            // manager is returned instead.
            if(projectManager != null)
            {
                return projectManager.getProjectScriptManager(getOwner().getProjectName());
            }
            return super.getScriptManager();
        }
    }

    public void initialize(boolean preTrig) {
        if (expr != null) {
            // A new decorator is built on each initialization from the owner's current gateway
            // context.
            GroupGatewayContextDecorator groupContextDecorator = new GroupGatewayContextDecorator(getOwner().getGatewayContext());
            // The change callback does nothing; the value is pulled through execute in
            // evaluateValue rather than pushed on change.
            expr.connect(groupContextDecorator, () -> {});
            expr.startup();
        }
        // Base initialization runs only once the expression is connected and started; unInitialize
        // uses the reverse order.
        super.initialize(preTrig);
    }

    public void unInitialize() {
        super.unInitialize();
        if (expr != null) {
            expr.disconnect();
            expr.shutdown();
        }
    }

    public QualifiedValue evaluateValue() {
        QualifiedValue v;
        try
        {
            v = expr == null ? QualifiedValue.CONFIG_ERROR.derive() : expr.execute();
        } catch(ExpressionException e) {
            // An evaluation failure becomes a null value whose error quality carries the exception
            // message, so it is reported rather than thrown.
            v = new BasicQualifiedValue(null, QualityCode.Error_ExpressionEval.derive(e.getMessage()));
        }
        return v;
    }

    /**
     * Queued writes are dropped without error, while writeImmediate reports Bad_Unsupported to
     * direct callers.
     */
    @Override
    protected void write(GroupEvaluationContext context, Object value) {
        //Writing is not supported
    }

    @Override
    public QualityCode writeImmediate(Object value) {
        return QualityCode.Bad_Unsupported;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * Expression node that takes its SQL text from its one child and runs it on a datasource from
     * the gateway context the expression was connected to.
     */
    public static class SqlExecuteExpression extends AbstractExpression
    {
        /**
         * Datasource name; a blank name yields CONFIG_ERROR without running anything.
         */
        String ds;
        SQLQueryType type;
        /**
         * When true the whole result set is returned as a dataset; when false, type chooses
         * between an update and a scalar query.
         */
        boolean isDS;

        public SqlExecuteExpression(Expression queryExp, String ds, SQLQueryType type, boolean isDS)
        {
            this.ds = ds;
            this.type = type;
            this.isDS = isDS;
            setChildren(new Expression[]{queryExp});
        }

        @Nonnull
        @Override
        public QualifiedValue execute() throws ExpressionException {
            // context is only available once the expression has been connected, so an unconnected
            // node, or one with no children or datasource, returns CONFIG_ERROR.
            if(context == null || getChildren() == null || StringUtils.isBlank(ds))
            {
                return QualifiedValue.CONFIG_ERROR.derive();
            }
            QualifiedValue query = getChildren()[0].execute();
            // A query whose quality is not good is passed on with a null value, so no SQL runs.
            if(!query.getQuality().isGood()) {
                return new BasicQualifiedValue(null, query.getQuality());
            }
            // The child's value must be a String; any other type makes this cast throw
            // ClassCastException.
            String q = (String)query.getValue();
            Object v = null;
            // The context must be a GatewayContext for this cast to succeed; try-with-resources
            // closes the connection after each execution.
            try(SRConnection c = ((GatewayContext)context).getDatasourceManager().getConnection(this.ds))
            {
                if(isDS) {
                    Dataset queryDataset = c.runQuery(q);
                    if(queryDataset != null)
                    {
                        // A null result from runQuery leaves v null, which is returned as the
                        // value.
                        v = new BasicDataset(queryDataset);
                    }
                }
                else
                {
                    // Update type always runs an update; with AutoDetect an UPDATE statement that
                    // DBUtilities judges data-manipulating runs as an update, while a SELECT runs
                    // as a scalar query.
                    if (type == SQLQueryType.Update || (type == SQLQueryType.AutoDetect && DBUtilities.isDataManipulationQuery(q))) {
                        v = c.runUpdateQuery(q);
                    } else {
                        v = c.runScalarQuery(q);
                    }
                }
            }
            catch(SQLException e)
            {
                // SQL failures become an ExpressionException, which evaluateValue in the enclosing
                // item turns into an Error_ExpressionEval quality.
                throw new ExpressionException("Error executing query: " + e.getMessage(), e);
            }
            return new BasicQualifiedValue(v);
        }

        @Override
        public String getOpName() {
            return "queryExecution";
        }
    }
}
