/*
 * Reads a value from an OPC server node through the owning group's subscription and writes back to
 * that node. The subscription pushes values into opcValueChanged, which stores the latest one;
 * evaluateValue and getSourceValue read it under the same lock and map it to the configured
 * property, so reading never waits on the server. Writes either go into the evaluation context's
 * OPC write queue or are sent at once through the gateway OPC manager, with the resulting quality
 * returned.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.data.OpcSubscriptionManager;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.opc.ServerNodeId;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;
import com.garvozo.ignition.gateway.util.BasicWriteRequest;
import com.garvozo.ignition.gateway.util.OPCWriteRequest;

import java.util.Arrays;

public class OpcEvaluationItem extends AbstractAlarmableExecutableEvaluationItem implements OpcSubscriptionManager.GroupOpcSubscription {
    /**
     * Built once in the constructor from the server name and item path.
     */
    private ServerNodeId myNodeId;
    /**
     * Latest value delivered by the subscription, INITIAL_VALUE until the first update; all reads
     * and writes of it synchronize on this item.
     */
    private QualifiedValue lastIncoming = QualifiedValue.INITIAL_VALUE.derive();
    /**
     * Which aspect of the incoming value is reported; a null argument in the constructor becomes
     * Value.
     */
    private final TagProp valueProperty;

    public OpcEvaluationItem(Group owner, String name, String server, String itemPath, boolean allowNulls, DataType type, TagProp valueProperty, ValueScaler scaler, AlarmConfiguration alarmConfig) {
        super(owner, name, allowNulls, type, scaler, alarmConfig);
        this.valueProperty = valueProperty != null ? valueProperty : TagProp.Value;
        myNodeId = new BasicServerNodeId(server, itemPath);
    }

    @Override
    public ServerNodeId getServerNodeId() {
        return myNodeId;
    }

    @Override
    public void initialize(boolean preTrig) {
        // The node is subscribed through the owner before the base initialization runs, with
        // preTrig passed on.
        getOwner().subscribeOpc(this, preTrig);
        super.initialize(preTrig);
    }

    @Override
    public QualifiedValue evaluateValue() {
        QualifiedValue value;
        synchronized (this) {
            value = deriveValueFromProperty();
        }
        return value;
    }

    @Override
    public void opcValueChanged(QualifiedValue value) {
        synchronized (this) {
            lastIncoming = value;
        }
    }

    @Override
    public QualifiedValue getSourceValue() {
        synchronized (this) {
            return deriveValueFromProperty();
        }
    }

    private QualifiedValue deriveValueFromProperty()
    {
        // Each listed property replaces only the value through setValue; Value and any unlisted
        // property return what was built from lastIncoming.
        BasicQualifiedValue retValue = new BasicQualifiedValue(lastIncoming);
        switch(valueProperty)
        {
            case Quality:
                retValue.setValue(lastIncoming.getQuality());
                break;
            case LastChange:
                retValue.setValue(lastIncoming.getTimestamp());
                break;
            case Name:
                // Example: server S1 and node id N give the text "S1\N", since the doubled
                // backslash in the format string yields one backslash.
                retValue.setValue(String.format("%s\\%s", myNodeId.getServerName(), myNodeId.getNodeId()));
                break;
            default:
                break;
        }
        return retValue;
    }

    @Override
    protected void write(GroupEvaluationContext context, Object value) {
        // The write is queued on the evaluation context rather than sent now.
        context.queueOpcWrite(new BasicWriteRequest(getServerNodeId(), value));
    }

    @Override
    public QualityCode writeImmediate(Object value) {
        // Sends a one-element batch and waits for its result, returning the first result cast to
        // QualityCode.
        return (QualityCode) getOwner()
                .getGatewayContext()
                .getOpcManager()
                .write(Arrays.asList(new OPCWriteRequest[]{new BasicWriteRequest(getServerNodeId(), value)})).get(0);
    }

    @Override
    public boolean isWritable() {
        return true;
    }

}
