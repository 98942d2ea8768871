/*
 * Produces a read-only transaction group item value by running an Expression, optionally one of
 * the two SQL-backed expression types nested here. initialize connects the expression to a gateway
 * context whose script manager is the owning project's, then starts it before the base
 * initialization runs. unInitialize reverses this after the base teardown. Each evaluation runs
 * under a thread-local system security context that names this item as the tag reference location,
 * and clears it afterwards. The nested expressions read their query text or parameters from child
 * expressions and run them against a datasource or the named query manager.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.TransactionGroupTagReferenceLocation;
import com.garvozo.ignition.common.BasicDataset;
import com.garvozo.ignition.common.Dataset;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.db.namedquery.NamedQuery;
import com.garvozo.ignition.common.db.namedquery.NamedQueryManager;
import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.SQLQueryType;
import com.garvozo.ignition.common.tags.model.SecurityContext;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayContextDecorator;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ExpressionGroupEvaluationItem extends AbstractAlarmableExecutableEvaluationItem {
    /**
     * May be null; initialize and unInitialize then skip it and evaluateValue reports a
     * configuration error.
     */
    Expression expr;
    /**
     * Returned unchanged by getDependentItems.
     */
    Set<TagPath> dependencies;

    public ExpressionGroupEvaluationItem(
        Group owner,
        String name,
        boolean getLatest,
        DataType itemType,
        Expression expression,
        Set<TagPath> deps,
        ValueScaler scaler,
        AlarmConfiguration alarmConfig) {
        super(owner, name, getLatest, itemType, scaler, alarmConfig);
        this.expr = expression;
        this.dependencies = deps;
    }

    @Override
    public Set<TagPath> getDependentItems() {
        return dependencies;
    }


    /**
     * Used only for the context handed to the expression, so script calls made while it runs
     * resolve in the owning group's project.
     */
    private class GroupGatewayContextDecorator extends GatewayContextDecorator {
        private GroupGatewayContextDecorator(@Nonnull GatewayContext delegate) {
            super(delegate);
        }

        @Override
        public ScriptManager getScriptManager() {
            ProjectManager pm = this.getProjectManager();
            if (pm != null) {
                return pm.getProjectScriptManager(ExpressionGroupEvaluationItem.this.getOwner().getProjectName());
            }
            // Falls back to the delegate's script manager when no project manager is available.
            return super.getScriptManager();
        }
    }

    @Override
    public void initialize(boolean preTrig) {
        if (expr != null) {
            var groupContextDecorator = new GroupGatewayContextDecorator(getOwner().getGatewayContext());
            // The connected context is what SqlExecuteExpression and NamedQueryExpression later
            // cast to GatewayContext; the callback passed here does nothing.
            this.expr.connect(groupContextDecorator, () -> {
            });
            this.expr.startup();
        }
        super.initialize(preTrig);
    }

    @Override
    public void unInitialize() {
        // Teardown runs in reverse order: the base item first, then the expression is disconnected
        // and shut down.
        super.unInitialize();
        if (expr != null) {
            this.expr.disconnect();
            this.expr.shutdown();
        }
    }

    @Override
    public QualifiedValue evaluateValue() {
        QualifiedValue v;
        try {
            // Code reached during execution sees a system context tagged with this item's
            // reference location.
            SecurityContext.THREAD_LOCAL.set(
                SecurityContext.systemContext()
                    .addTagReferencePath(TransactionGroupTagReferenceLocation.expressionItem(getOwner(),
                        getName())));
            v = (expr == null) ? QualifiedValue.CONFIG_ERROR.derive() : expr.execute();
        } catch (ExpressionException e) {
            // An evaluation failure, including a wrapped SQLException, becomes a null value whose
            // Error_ExpressionEval quality carries the message instead of an exception.
            return new BasicQualifiedValue(null, QualityCode.Error_ExpressionEval.derive(e.getMessage()));
        } finally {
            // Runs on every exit path, including the early return above, so the context never
            // stays on a thread that goes on to other work.
            SecurityContext.THREAD_LOCAL.remove();
        }
        return v;
    }

    @Override
    protected void write(GroupEvaluationContext groupCtx, Object generatedQualifiedValue) {
        //we don't have to do anything here
    }

    /**
     * Any write attempt is refused with Bad_Unsupported and does not change the item.
     */
    @Override
    public QualityCode writeImmediate(Object newValue) {
        // writes not supported
        return QualityCode.Bad_Unsupported;
    }

    @Override
    public boolean isWritable() {
        // writes not supported
        return false;
    }

    /**
     * Runs SQL whose text comes from its single child expression against the datasource named by
     * ds.
     */
    public static class SqlExecuteExpression extends AbstractExpression {
        String ds;
        SQLQueryType type;
        boolean isDS;

        public SqlExecuteExpression(Expression queryExp, String ds, SQLQueryType type, boolean isDS) {
            this.ds = ds;
            this.type = type;
            this.isDS = isDS;
            setChildren(new Expression[]{queryExp});
        }

        @Nonnull
        @Override
        public QualifiedValue execute() throws ExpressionException {
            // Returns a configuration error before touching the database when the expression is
            // not connected, has no children, or ds is null, empty or whitespace.
            if (context == null || getChildren() == null || StringUtils.isBlank(ds))
                return QualifiedValue.CONFIG_ERROR.derive();
            var query = getChildren()[0].execute();

            // A non-good query quality is passed on with a null value, and no query runs.
            if (!query.getQuality().isGood())
                return new BasicQualifiedValue(null, query.getQuality());

            // The child's value must be a String.
            var q = (String) query.getValue();

            Object v = null;
            // The connection is closed by try-with-resources on every path.
            try (SRConnection c = ((GatewayContext) context).getDatasourceManager().getConnection(ds);) {
                // isDS wins over type. Otherwise Update, or AutoDetect when the text is detected
                // as data manipulation, runs as an update. For example, with AutoDetect an UPDATE
                // statement that DBUtilities recognises goes to runUpdateQuery, and a plain SELECT
                // falls through to runScalarQuery.
                if (isDS) {
                    var queryDataset = c.runQuery(q);
                    if (queryDataset != null) {
                        // A null dataset leaves v null, which still yields a good-quality result
                        // below.
                        v = new BasicDataset(queryDataset);
                    }
                } else if (type == SQLQueryType.Update ||
                    (type == SQLQueryType.AutoDetect && DBUtilities.isDataManipulationQuery(q))) {
                    v = c.runUpdateQuery(q);
                } else {
                    v = c.runScalarQuery(q);
                }
            } catch (SQLException e) {
                // Rethrown as ExpressionException so evaluateValue reports it as an expression
                // evaluation error.
                throw new ExpressionException("Error executing query: " + e.getMessage(), e);
            }
            return new BasicQualifiedValue(v);
        }

        @Override
        public String getOpName() {
            return "queryExecution";
        }
    }

    /**
     * Runs a named query in the given project, with each parameter value taken from its own
     * expression, and coerces the result to the item's data type.
     */
    public static class NamedQueryExpression extends AbstractExpression {
        private final NamedQuery namedQuery;
        private final String projectName;
        private final DataType type;
        private final Map<String, Expression> queryParameters;

        public NamedQueryExpression(NamedQuery namedQuery, String projectName, DataType type,
                Map<String, Expression> queryParameters) {
            this.namedQuery = namedQuery;
            this.projectName = projectName;
            this.type = type;
            this.queryParameters = queryParameters;
            // The parameter expressions become the children.
            setChildren(queryParameters.values().toArray(new Expression[0]));
        }

        @NotNull
        @Override
        public QualifiedValue execute() throws ExpressionException {
            if (super.context == null || getChildren() == null) {
                return QualifiedValue.CONFIG_ERROR.derive();
            }

            try {
                // The local variable shadows the inherited field from here on.
                var context = (GatewayContext) super.context;
                NamedQueryManager namedQueryManager = context.getNamedQueryManager();
                Map<String, Object> params = new HashMap<>();

                // Parameters are evaluated in map iteration order. The first one with non-good
                // quality ends execution with a null value and that quality, so the query is never
                // run with partial parameters.
                for (var entry : queryParameters.entrySet()) {
                    var e = entry.getValue().execute();
                    if (!e.getQuality().isGood())
                        return new BasicQualifiedValue(null, e.getQuality());
                    params.put(entry.getKey(), e.getValue());
                }

                var result = namedQueryManager.execute(projectName, namedQuery, params, false,
                        false, null, false);

                Object value;
                // A 1×1 dataset is reduced to its single cell. For example, one row and one column
                // holding 42, with an integer item type, becomes the coerced value 42. Any other
                // dataset shape goes through coerceFromDataset, and a non-dataset result is
                // coerced directly.
                if (result instanceof Dataset) {
                    Dataset dataset = (Dataset) result;
                    if (dataset.getRowCount() == 1 && dataset.getColumnCount() == 1) {
                        value = TypeUtilities.coerce(dataset.getValueAt(0, 0), type.getJavaType());
                    } else {
                        value = TypeUtilities.coerceFromDataset(dataset, type.getJavaType());
                    }
                } else {
                    value = TypeUtilities.coerce(result, type.getJavaType());
                }
                return new BasicQualifiedValue(value);
            } catch (Exception e) {
                throw new ExpressionException(String.format("An error occurred while evaluating NamedQueryExpression: %s",
                        e.getMessage()));
            }
        }

        @Override
        public String getOpName() {
            return "namedQueryExecution";
        }
    }
}
