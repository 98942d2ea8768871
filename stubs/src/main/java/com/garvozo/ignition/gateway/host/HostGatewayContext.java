// Stand-in for the host platform's gateway context: one of each manager, over a project folder and a datasource settings file.
package com.garvozo.ignition.gateway.host;

import com.garvozo.ignition.common.db.namedquery.NamedQueryManager;
import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.tags.model.TagManager;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.gateway.alarming.AlarmManager;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.history.HistoryManager;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.ModuleManager;
import com.garvozo.ignition.gateway.model.entity.EntityManager;
import com.garvozo.ignition.gateway.opc.OpcManager;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.ignition.gateway.redundancy.RedundancyManager;
import com.garvozo.ignition.gateway.storeforward.StoreAndForwardManager;
import com.garvozo.ignition.gateway.web.WebResourceManager;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostGatewayContext implements GatewayContext {
    private final ModuleManager moduleManager = new ModuleManager();
    private final TagManager tagManager = new TagManager();
    private final ScriptManager scriptManager = new ScriptManager();
    private final ProjectManager projectManager;
    private final DatasourceManager datasourceManager;
    private final ExecutionManager executionManager = new ExecutionManager("gateway-exec", 2);
    private final List<ExecutionManager> createdManagers = new CopyOnWriteArrayList<>();
    private final OpcManager opcManager = new OpcManager();
    private final HistoryManager historyManager;
    private final AlarmManager alarmManager = new AlarmManager();
    private final NamedQueryManager namedQueryManager;
    private final EntityManager entityManager = new EntityManager();
    private final WebResourceManager webResourceManager = new WebResourceManager();
    private final RedundancyManager redundancyManager = new RedundancyManager();
    private final StoreAndForwardManager storeAndForwardManager = new StoreAndForwardManager();

    public HostGatewayContext(Path projectDir, DatasourceManager datasourceManager) throws Exception {
        this.projectManager = new ProjectManager(projectDir, tagManager, scriptManager);
        this.datasourceManager = datasourceManager;
        this.historyManager = new HistoryManager(datasourceManager);
        String project = projectManager.getResourceCollections().get(0).getName();
        this.namedQueryManager = new NamedQueryManager(datasourceManager,
            projectManager.getProjectProps(project).getDefaultDatasourceName());
    }

    @Override
    public ProjectManager getProjectManager() {
        return projectManager;
    }

    @Override
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    @Override
    public DatasourceManager getDatasourceManager() {
        return datasourceManager;
    }

    @Override
    public ExecutionManager getExecutionManager() {
        return executionManager;
    }

    @Override
    public ExecutionManager createExecutionManager(String name, int threads) {
        ExecutionManager m = new ExecutionManager(name, threads);
        createdManagers.add(m);
        return m;
    }

    @Override
    public XMLDeserializer createDeserializer() {
        return new XMLDeserializer();
    }

    @Override
    public TagManager getTagManager() {
        return tagManager;
    }

    @Override
    public OpcManager getOpcManager() {
        return opcManager;
    }

    @Override
    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    @Override
    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    @Override
    public NamedQueryManager getNamedQueryManager() {
        return namedQueryManager;
    }

    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public WebResourceManager getWebResourceManager() {
        return webResourceManager;
    }

    @Override
    public RedundancyManager getRedundancyManager() {
        return redundancyManager;
    }

    @Override
    public StoreAndForwardManager getStoreAndForwardManager() {
        return storeAndForwardManager;
    }

    @Override
    public ScriptManager getScriptManager() {
        return scriptManager;
    }

    /** Stops the execution managers. */
    public void shutdown() {
        executionManager.shutdown();
        createdManagers.forEach(ExecutionManager::shutdown);
    }
}
