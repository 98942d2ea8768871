// Stand-in for the host platform's gateway context: the managers a module reaches.
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.execution.ExecutionManager;
import com.garvozo.ignition.common.db.namedquery.NamedQueryManager;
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

public interface GatewayContext {
    ProjectManager getProjectManager();

    ModuleManager getModuleManager();

    DatasourceManager getDatasourceManager();

    ExecutionManager getExecutionManager();

    ExecutionManager createExecutionManager(String name, int threads);

    XMLDeserializer createDeserializer();

    TagManager getTagManager();

    OpcManager getOpcManager();

    HistoryManager getHistoryManager();

    AlarmManager getAlarmManager();

    NamedQueryManager getNamedQueryManager();

    EntityManager getEntityManager();

    WebResourceManager getWebResourceManager();

    RedundancyManager getRedundancyManager();

    StoreAndForwardManager getStoreAndForwardManager();

    ScriptManager getScriptManager();
}
