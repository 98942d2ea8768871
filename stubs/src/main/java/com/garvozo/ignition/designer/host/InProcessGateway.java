// Stand-in for the host platform's designer-to-gateway connection, to a gateway running in the same JVM.
package com.garvozo.ignition.designer.host;

import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.db.schema.Column;
import com.garvozo.ignition.common.db.schema.DatasourceMetaProvider;
import com.garvozo.ignition.common.db.schema.Table;
import com.garvozo.ignition.common.db.schema.TableType;
import com.garvozo.ignition.common.gateway.messages.PushNotification;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.db.DesignerDatasourceMetaProviderImpl;
import com.garvozo.ignition.designer.gui.DatasourceComboBox;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.host.GatewayHost;
import com.garvozo.ignition.gateway.opc.OpcManager;
import com.garvozo.ignition.gateway.rpc.GatewayRpcImplementation;
import java.awt.EventQueue;
import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.SerializationUtils;

/**
 * The designer's session on the gateway host: RPC calls run through the gateway hook's RPC
 * implementation in this project and session, and the session's notifications are handed to
 * the designer's push listeners later, on the event thread, as a remote gateway's arrive
 * (Java-serialized, as they travel). The designer's datasource
 * pickers list the gateway's datasources, and their tables and columns through JDBC metadata.
 */
public class InProcessGateway implements GatewayConnectionManager.Gateway {
    private final GatewayHost gateway;
    private final String projectName;
    private final ClientReqSession session;

    public InProcessGateway(GatewayHost gateway, String projectName) {
        this.gateway = gateway;
        this.projectName = projectName;
        this.session = new ClientReqSession("designer", gateway.getContext());
        session.addNotificationListener(n -> {
            // A typed array (or none) handed to the varargs travels whole; a single value travels alone.
            Object[] v = n.values();
            Object value = v == null || v.getClass() != Object[].class || v.length != 1 ? v : v[0];
            PushNotification p = new PushNotification(n.moduleId(), n.name(), SerializationUtils.serialize((Serializable) value));
            EventQueue.invokeLater(() -> GatewayConnectionManager.getInstance().deliver(p));
        });
        DatasourceManager datasources = gateway.getContext().getDatasourceManager();
        DatasourceComboBox.install(datasources::getDatasourceNames);
        DesignerDatasourceMetaProviderImpl.install(new DatasourceMetaProvider() {
            public List<String> getTables(String datasource, TableType type) throws Exception {
                List<String> ret = new ArrayList<>();
                try (SRConnection c = datasources.getConnection(datasource)) {
                    DatabaseMetaData md = c.getConnection().getMetaData();
                    String catalog = c.getConnection().getCatalog();
                    try (ResultSet rs = type == TableType.Procedure ? md.getProcedures(catalog, null, "%")
                            : md.getTables(catalog, null, "%", new String[] {"TABLE", "VIEW"})) {
                        while (rs.next()) {
                            ret.add(rs.getString(type == TableType.Procedure ? "PROCEDURE_NAME" : "TABLE_NAME"));
                        }
                    }
                }
                return ret;
            }

            /** The table's (or procedure's) columns in their order; null where there is no such table. */
            public Table getTableInfo(String datasource, String table, TableType type) throws Exception {
                Table ret = new Table(table);
                try (SRConnection c = datasources.getConnection(datasource)) {
                    DatabaseMetaData md = c.getConnection().getMetaData();
                    String catalog = c.getConnection().getCatalog();
                    try (ResultSet rs = type == TableType.Procedure ? md.getProcedureColumns(catalog, null, table, "%")
                            : md.getColumns(catalog, null, table, "%")) {
                        while (rs.next()) {
                            ret.getColumns().add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE")));
                        }
                    }
                }
                return ret.getColumns().isEmpty() ? null : ret;
            }
        });
    }


    @Override
    public List<NodeDescription> browseTags(TagPath folder) {
        return gateway.getContext().getTagManager().browse(folder);
    }

    @Override
    public List<BrowseElement> browseOpc(String server, String path) {
        OpcManager opc = gateway.getContext().getOpcManager();
        if (server != null) {
            return opc.browse(server, path);
        }
        List<BrowseElement> ret = new ArrayList<>();
        opc.getServerNames().forEach(s -> ret.add(new BrowseElement(s, "", s)));
        return ret;
    }

    @Override
    public Object invoke(String moduleId, String method, Object[] args) throws Exception {
        GatewayRpcImplementation rpc = gateway.getHook().getRpcImplementation()
                .orElseThrow(() -> new IllegalStateException("Module " + moduleId + " serves no RPC."));
        return rpc.call(projectName, session, method, args);
    }
}
