// Stand-in for the host platform's designer-to-gateway connection, to a gateway running in the same JVM.
package com.garvozo.ignition.designer.host;

import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.gateway.messages.PushNotification;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.opc.OpcManager;
import java.util.ArrayList;
import java.util.List;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.host.GatewayHost;
import com.garvozo.ignition.gateway.rpc.GatewayRpcImplementation;
import java.io.Serializable;
import org.apache.commons.lang3.SerializationUtils;

/**
 * The designer's session on the gateway host: RPC calls run through the gateway hook's RPC
 * implementation in this project and session, and the session's notifications are handed to
 * the designer's push listeners (Java-serialized, as they travel).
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
            GatewayConnectionManager.getInstance().deliver(
                    new PushNotification(n.moduleId(), n.name(), SerializationUtils.serialize((Serializable) value)));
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
