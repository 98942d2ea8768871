/*
 * Supplies OPC values to a group's registered items in one of two ways, chosen by the value
 * subscription mode. Items are registered before startup, and each is wrapped in a node keyed by
 * its server node id and placed in either the pre-trigger or the post-trigger set. In Subscribed
 * mode, startup creates one OPC subscription per server at the group rate, and the wrappers become
 * that subscription's nodes. In Read mode, executePreTrigger and executePostTrigger each do one
 * batched read of their set's node ids. Either way, each new value or quality reaches the item
 * through opcValueChanged, and shutdown deletes the subscriptions and drops all nodes.
 */
package com.garvozo.factorysql.evaluation.data;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.ignition.common.config.BasicPropertySet;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.opc.ServerNodeId;
import com.garvozo.ignition.common.tags.config.types.OpcTagGroupProperties;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.opc.NodeSubscriptionDefinition;
import com.garvozo.ignition.gateway.opc.OpcSubscription;
import com.garvozo.ignition.gateway.opc.OpcSubscriptionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This component manages OPC Subscriptions and builds "outward-facing" Subscription item
 * wrappers that can be shared across multiple scans of a Group.
 */
public class OpcSubscriptionManager {
    private final LoggerEx logger = LoggerEx.newBuilder().build("sqlbridge.groups.opcmanager");

    /**
     * Adapts one registered item to both the node interface and the definition interface the OPC
     * manager takes. It remembers the last value it received and forwards every value or quality
     * change to the item.
     */
    protected class OpcNodeWrapper implements OpcSubscriptionNode, NodeSubscriptionDefinition {
        GroupOpcSubscription core;
        /**
         * Volatile so that a value set on one thread is seen by getLastSubscriptionValue on
         * another; it stays stale until the first update.
         */
        volatile QualifiedValue lastVal = QualifiedValue.STALE.derive();

        public OpcNodeWrapper(GroupOpcSubscription item) {
            core = item;
        }

        @Override
        public ServerNodeId getServerNodeId() {
            return core.getServerNodeId();
        }

        @Override
        public String getSubscriptionName() {
            // Every wrapper reports the manager's subscription name.
            return name;
        }
        @Override
        public NodeSubscriptionDefinition getNodeSubscriptionDefinition() {
            return this;
        }
        @Override
        public void setValue(QualifiedValue value) {
            lastVal = value;
            core.opcValueChanged(lastVal);
        }
        @Override
        public void setQuality(QualityCode quality) {
            synchronized (this) {
                // Keeps the last value but replaces its quality and stamps it with the current
                // time; the lock serializes quality updates on this wrapper.
                lastVal = new BasicQualifiedValue(lastVal.getValue(), quality, new Date());
            }
            core.opcValueChanged(lastVal);
        }

        public QualifiedValue getLastSubscriptionValue() {
            return lastVal;
        }
    }

    private final GatewayContext context;
    private final String name;
    private final int rate;
    private final ValueSubscriptionMode mode;

    /**
     * Keyed by server node id, so items that share a node are read once. Each registration creates
     * a new wrapper, so each item gets its own entry.
     */
    private final Multimap<ServerNodeId, OpcSubscriptionNode> preTriggerNodes = HashMultimap.create();
    private final Multimap<ServerNodeId, OpcSubscriptionNode> postTriggerNodes = HashMultimap.create();
    /**
     * One subscription per OPC server name; startup fills this map and shutdown empties it.
     */
    Map<String, OpcSubscription> subscriptions = new HashMap<>();
    boolean started = false;

    public OpcSubscriptionManager(GatewayContext context, String uniqueSubscriptionName, int rate, ValueSubscriptionMode mode) {
        this.context = context;
        this.name = uniqueSubscriptionName;
        this.rate = rate;
        this.mode = mode;

    }

    public void initialize() {

    }

    public void register(GroupOpcSubscription node, boolean preTrigger) {
        register(Arrays.asList(node), preTrigger);
    }

    public void register(List<GroupOpcSubscription> items, boolean preTrigger) {
        if (started)
            throw new IllegalStateException("Cannot add subscriptions after manager has been started.");

        // In Subscribed mode every item goes to the pre-trigger set, and startup subscribes it
        // together with the post-trigger set; the split matters only in Read mode.
        final Multimap<ServerNodeId, OpcSubscriptionNode> target =
                (mode == ValueSubscriptionMode.Subscribed || preTrigger) ? preTriggerNodes : postTriggerNodes;
        logger.debugf("Registering %d subscriptions, pretrigger=%s", items.size(), preTrigger);
        for (GroupOpcSubscription n : items) {
            target.put(n.getServerNodeId(), new OpcNodeWrapper(n));
        }
    }

    public void startup() {
        if (mode == ValueSubscriptionMode.Subscribed) {
            List<OpcSubscriptionNode> allNodes = new ArrayList<>();

            if(!preTriggerNodes.isEmpty())
                allNodes.addAll(preTriggerNodes.values());

            if(!postTriggerNodes.isEmpty())
                allNodes.addAll(postTriggerNodes.values());

            // Nodes are grouped by server name, so each server gets a single subscription that
            // carries all of its nodes.
            Map<String, List<OpcSubscriptionNode>> grouped = allNodes.stream().collect(Collectors.groupingBy(OpcSubscriptionNode::getServerName));
            PropertySet props = BasicPropertySet.of(new PropertyValue<>(OpcTagGroupProperties.OpcRateMS, rate));
            grouped.forEach((serverName, ns) -> {
                OpcSubscription subscription = subscriptions.get(serverName);
                if(subscription == null) {
                    try {
                        subscription = context.getOpcManager().createSubscription(serverName, name, props);
                        subscriptions.put(serverName, subscription);
                    }
                    catch(Exception e) {
                        logger.errorf("Unable to create subscription '%s' on connection '%s'",
                                name, serverName, e);
                        // Marks the nodes of this server with Error_Configuration.
                        ns.forEach(node -> {
                            // The quality goes through the wrapper, so each affected item gets its
                            // last value with the error quality through opcValueChanged.
                            node.setQuality(QualityCode.Error_Configuration);
                        });
                    }
                }

                // Null here only after a failed creation, in which case these nodes are left
                // without a subscription.
                if(subscription != null) {
                    subscription.createNodes(ns);
                }
            });

            logger.debugf("Created subscriptions for %d nodes across %d opc servers, subscription name=%s, rate=%d",
                            new Object[]{preTriggerNodes.size(), grouped.size(), name, rate});
        }
    }

    public void shutdown() {
        if (subscriptions.size() > 0) {
            for (OpcSubscription s : subscriptions.values()) {
                context.getOpcManager().deleteSubscription(s);
            }
            subscriptions.clear();
        }

        // Clearing both node sets means items must be registered again before another startup
        // subscribes anything.
        preTriggerNodes.clear();
        postTriggerNodes.clear();
    }

    public void executePostTrigger() {
        execute(postTriggerNodes);
    }

    public void executePreTrigger() {
        execute(preTriggerNodes);
    }

    protected void execute(Multimap<ServerNodeId, OpcSubscriptionNode> map) {
        // Only Read mode polls here; in Subscribed mode this method does nothing.
        if (mode == ValueSubscriptionMode.Read) {
            if (map == null || map.isEmpty())
                return;

            // Reads each distinct node id once, even when several items share it.
            List<ServerNodeId> toRead = new ArrayList<>(map.keySet());
            logger.debugf("Reading %d nodes from OPC", toRead.size());
            List<QualifiedValue> res = context.getOpcManager().read(toRead);

            //iterate the keys.  We're returned a list of results in the same order
            //as the requested node ids
            for (int i = 0; i < toRead.size(); i++) {
                // Results are matched to node ids by position. For example, with ids [a, b], the
                // second result goes to every wrapper stored under b.
                QualifiedValue v = res.get(i);
                Collection<OpcSubscriptionNode> nodes = map.get(toRead.get(i));

                //set the value to all items linked to the node
                for (OpcSubscriptionNode node : nodes) {
                    node.setValue(v);
                }
            }
        }
    }

    /**
     * Implemented by items that want OPC values: getServerNodeId picks the node, and
     * opcValueChanged receives each new value or quality change.
     */
    public interface GroupOpcSubscription {
        ServerNodeId getServerNodeId();
        void opcValueChanged(QualifiedValue v);
    }
}
