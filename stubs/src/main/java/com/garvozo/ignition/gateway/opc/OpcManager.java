// Stand-in for the host platform's OPC manager.
package com.garvozo.ignition.gateway.opc;

import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.opc.ServerNodeId;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.config.types.OpcTagGroupProperties;
import com.garvozo.ignition.gateway.util.OPCWriteRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host platform's OPC manager: an in-memory OPC server. Items are read, written
 * and subscribed; a change reaches the subscribed nodes of that item.
 */
public class OpcManager {
    private final Map<ServerNodeId, QualifiedValue> items = new ConcurrentHashMap<>();
    private final List<OpcSubscription> subscriptions = new CopyOnWriteArrayList<>();

    private static ServerNodeId id(ServerNodeId n) {
        return new BasicServerNodeId(n.getServerName(), n.getNodeId());
    }

    /** Sets an item's value, creating the item, and tells the subscribed nodes. */
    public void setValue(ServerNodeId nodeId, QualifiedValue value) {
        items.put(id(nodeId), value);
        for (OpcSubscription s : subscriptions) {
            for (OpcSubscriptionNode n : s.getNodes()) {
                if (id(n.getServerNodeId()).equals(id(nodeId))) {
                    n.setValue(value);
                }
            }
        }
    }

    /**
     * The server's items whose node ids start with the path (all with ""), each with the data type
     * of its value.
     */
    public List<BrowseElement> browse(String server, String path) {
        List<BrowseElement> ret = new ArrayList<>();
        items.forEach((n, v) -> {
            if (n.getServerName().equals(server) && n.getNodeId().startsWith(path == null ? "" : path)) {
                BrowseElement e = new BrowseElement(server, n.getNodeId(), n.getNodeId());
                if (v.getValue() != null) {
                    e.setDataType(DataType.getTypeForClass(v.getValue().getClass()).name());
                }
                ret.add(e);
            }
        });
        ret.sort(java.util.Comparator.comparing(BrowseElement::getItemId));
        return ret;
    }

    /** The names of the servers that hold items. */
    public List<String> getServerNames() {
        return items.keySet().stream().map(ServerNodeId::getServerName).distinct().sorted().toList();
    }

    public QualifiedValue read(ServerNodeId nodeId) {
        QualifiedValue v = items.get(id(nodeId));
        return v != null ? v : new BasicQualifiedValue(null, QualityCode.Bad_NotFound);
    }

    public List<QualifiedValue> read(List<? extends ServerNodeId> nodeIds) {
        List<QualifiedValue> ret = new ArrayList<>();
        nodeIds.forEach(n -> ret.add(read(n)));
        return ret;
    }

    /** Writes existing items; a missing item gives Bad_NotFound. */
    public List<QualityCode> write(List<? extends OPCWriteRequest> requests) {
        List<QualityCode> ret = new ArrayList<>();
        for (OPCWriteRequest r : requests) {
            if (!items.containsKey(id(r.getNodeId()))) {
                ret.add(QualityCode.Bad_NotFound);
            } else {
                setValue(r.getNodeId(), new BasicQualifiedValue(r.getValue()));
                ret.add(QualityCode.Good);
            }
        }
        return ret;
    }

    public OpcSubscription createSubscription(String serverName, String name, PropertySet props) {
        Integer rate = props.get(OpcTagGroupProperties.OpcRateMS);
        OpcSubscription s = new OpcSubscription(serverName, name, rate == null ? 1000 : rate) {
            @Override
            public void createNodes(List<? extends OpcSubscriptionNode> newNodes) {
                super.createNodes(newNodes);
                newNodes.forEach(n -> n.setValue(read(n.getServerNodeId())));
            }
        };
        subscriptions.add(s);
        return s;
    }

    public void deleteSubscription(OpcSubscription subscription) {
        subscriptions.remove(subscription);
    }
}
