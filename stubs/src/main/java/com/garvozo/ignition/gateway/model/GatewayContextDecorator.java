// Stand-in for the host platform's gateway context decorator: hands every call to a delegate.
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.db.namedquery.NamedQueryManager;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.tags.model.TagManager;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.gateway.alarming.AlarmManager;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.history.HistoryManager;
import com.garvozo.ignition.gateway.model.entity.EntityManager;
import com.garvozo.ignition.gateway.opc.OpcManager;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.redundancy.RedundancyManager;
import com.garvozo.ignition.gateway.storeforward.StoreAndForwardManager;
import com.garvozo.ignition.gateway.web.WebResourceManager;

public abstract class GatewayContextDecorator implements GatewayContext {
    protected final GatewayContext delegate;

    protected GatewayContextDecorator(GatewayContext delegate) {
        this.delegate = delegate;
    }

    @Override public ProjectManager getProjectManager() { return delegate.getProjectManager(); }
    @Override public ModuleManager getModuleManager() { return delegate.getModuleManager(); }
    @Override public DatasourceManager getDatasourceManager() { return delegate.getDatasourceManager(); }
    @Override public ExecutionManager getExecutionManager() { return delegate.getExecutionManager(); }
    @Override public ExecutionManager createExecutionManager(String name, int threads) { return delegate.createExecutionManager(name, threads); }
    @Override public XMLDeserializer createDeserializer() { return delegate.createDeserializer(); }
    @Override public TagManager getTagManager() { return delegate.getTagManager(); }
    @Override public OpcManager getOpcManager() { return delegate.getOpcManager(); }
    @Override public HistoryManager getHistoryManager() { return delegate.getHistoryManager(); }
    @Override public AlarmManager getAlarmManager() { return delegate.getAlarmManager(); }
    @Override public NamedQueryManager getNamedQueryManager() { return delegate.getNamedQueryManager(); }
    @Override public EntityManager getEntityManager() { return delegate.getEntityManager(); }
    @Override public WebResourceManager getWebResourceManager() { return delegate.getWebResourceManager(); }
    @Override public RedundancyManager getRedundancyManager() { return delegate.getRedundancyManager(); }
    @Override public StoreAndForwardManager getStoreAndForwardManager() { return delegate.getStoreAndForwardManager(); }
    @Override public ScriptManager getScriptManager() { return delegate.getScriptManager(); }
}
