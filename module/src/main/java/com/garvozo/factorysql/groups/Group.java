/*
 * Contract that the project runner uses for a group of items: identity and naming, settings, the
 * lifecycle of start, stop and pause, state reporting through a listener, OPC and tag
 * subscriptions, item writes and live values. getAsEntity builds a status entity from the full
 * path, the name, the state and the error, and it is the one method with a default body.
 */
package com.garvozo.factorysql.groups;

import com.codahale.metrics.Gauge;
import com.garvozo.factorysql.ProjectRunner;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.evaluation.data.OpcSubscriptionManager;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.model.event.TagChangeListener;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.entity.Entity;

import java.util.Map;

import org.apache.log4j.Logger;

public interface Group {

    public GatewayContext getGatewayContext();

    public AbstractGroup.GroupExpressionParseContext getNewExpressionParseContext();

    void subscribeOpc(OpcSubscriptionManager.GroupOpcSubscription subscription, boolean runAlways);

    void subscribeTag(TagPath path, TagChangeListener listener);

    public void setRunner(ProjectRunner runner);

    public ResourceId getId();

    public void setId(ResourceId value);

    public Logger getLogger();

    public GroupState getState();

    public void setGroupStateListener(GroupStateChangeListener listener);

    public void refreshStateListener();

    public Map<Integer, QualifiedValue[]> getLiveValues(int[] extendedInfo);

    public String getName();

    public String getFullPath();

    public void setFullPath(String value);

    public MetaPropertyCollection getSettings();

    public void setSettings(MetaPropertyCollection value);

    public void startExecution();

    public void stopExecution(GroupStopReason reason);

    public void togglePause();

    public QualityCode writeItemValue(TagPath item, Object value);

    int getTagCount();

    /**
     * May be null when the group has no error, as getAsEntity allows for.
     */
    public Throwable getError();

    public String getProjectName();

    /**
     * The group as a status entity named by its full path, with gauges of its state and error.
     */
    public default Entity getAsEntity() {
        // The gauges call getState and getError each time they are read, not once when the entity
        // is built; the error gauge gives null when there is no error, and otherwise the error's
        // message.
        return Entity.builder(getFullPath())
            .description(getName())
            .diagnostics(diag -> diag
                .metric("state", () -> (Gauge<String>) () -> String.valueOf(getState()))
                .metric("error", () -> (Gauge<String>) () -> getError() == null ? null : getError().getMessage()))
            .build();
    }
}
