/*
 * Stands in for a group whose resource could not be started, keeping only its name, folder path,
 * resource id and either a message or an exception. getState returns FATALLY_ERRORED, and a
 * listener is told of that state as soon as it is set or refreshed. Start, stop, pause, subscribe
 * and the setters other than setName and setFullPath do nothing. Writes return Bad_Unsupported,
 * while the context, logger, expression parse context and live values are returned as null.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.ProjectRunner;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.evaluation.data.OpcSubscriptionManager;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.ignition.common.metaproperties.MetaPropertyCollection;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.model.event.TagChangeListener;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Placeholder for a group that failed on startup; it always reports a fatally errored state.
 */
public class ErrorGroup implements Group {
    /**
     * The name, the folder and the resource id come from the resource.
     */
    private String name;
    private String folder;

    private ResourceId resId;

    /**
     * Each public constructor sets only one of message and exception; the other stays null.
     */
    private String message;
    private Exception exception;

    /**
     * An empty collection, so getSettings never returns null; setSettings leaves it unchanged.
     */
    private MetaPropertyCollection emptyProps = new MetaPropertyCollection();

    private GroupStateChangeListener listener;

    protected ErrorGroup(Resource resource) {
        name = resource.getResourceName();
        resId = resource.getResourceId();
        // The folder comes from the resource path and serves as the full path.
        folder = resource.getResourcePath().getFolderPath();
    }

    public ErrorGroup(Resource resource, String message) {
        this(resource);
        this.message = message;
    }

    public ErrorGroup(Resource resource, Exception e) {
        this(resource);
        exception = e;
    }

    public AbstractGroup.GroupExpressionParseContext getNewExpressionParseContext() {
        return null;
    }

    public int getTagCount() {
        return 0;
    }

    @Override
    public Throwable getError() {
        // Null when the group was built with a message instead of an exception.
        return exception;
    }

    @Override
    public String getProjectName() {
        return resId.getProjectName();
    }

    public String getLastMessage() {
        return message;
    }

    public Exception getLastException() {
        return exception;
    }

    public GatewayContext getGatewayContext() {
        return null;
    }

    public void setContext(GatewayContext module) { }

    public ResourceId getId() {
        return resId;
    }

    public void setId(ResourceId value) { }

    public Logger getLogger() {
        return null;
    }

    public String getName() {
        return name;
    }

    public MetaPropertyCollection getSettings() {
        return emptyProps;
    }

    public GroupState getState() {
        return GroupState.FATALLY_ERRORED;
    }

    public String getFullPath() {
        return folder;
    }

    public void setFullPath(String value) {
        folder = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setSettings(MetaPropertyCollection value) { }

    public void startExecution() { }

    public void stopExecution(GroupStopReason reason) { }

    public Map<Integer, QualifiedValue[]> getLiveValues(int[] extendedInfo) {
        return null;
    }

    public void setGroupStateListener(GroupStateChangeListener listener) {
        this.listener = listener;
        // The listener is told of the errored state right away, not on a later change.
        refreshStateListener();
    }

    public void setRunner(ProjectRunner runner) { }

    public void togglePause() { }

    public void refreshStateListener() {
        if (listener != null) {
            // UNKNOWN is reported as the previous state, since this group never had a running
            // state.
            listener.groupStateChanged(new GroupStateChangeEvent(resId, GroupState.UNKNOWN, GroupState.FATALLY_ERRORED));
        }
    }

    public QualityCode writeItemValue(TagPath item, Object value) {
        // No item can be written, so every write reports an unsupported quality.
        return QualityCode.Bad_Unsupported;
    }

    public void subscribeOpc(OpcSubscriptionManager.GroupOpcSubscription subscription, boolean runAlways) { }

    public void subscribeTag(TagPath path, TagChangeListener listener) { }


}
