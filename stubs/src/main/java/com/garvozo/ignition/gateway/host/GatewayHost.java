// Stand-in for the host platform's gateway.
package com.garvozo.ignition.gateway.host;

import com.garvozo.eventstream.gateway.EventStreamManager;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.dataroutes.RequestContext;
import com.garvozo.ignition.gateway.dataroutes.RouteGroup;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayModule;
import com.garvozo.ignition.gateway.model.ModuleState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host platform's gateway: it loads the gateway hook that {@code module.xml} names
 * (with the event-stream module's stand-in beside it),
 * gives it a context over a project folder and a datasource settings file, calls setup,
 * initializeScriptManager, mountRouteHandlers and startup with a licence that refuses, serves the
 * routes through the JDK HTTP server on localhost, watches the project folder, and calls shutdown
 * when stopped.
 */
public class GatewayHost {
    private static final Logger LOG = LoggerFactory.getLogger(GatewayHost.class);
    /** The gateway scope's letter in module.xml. */
    public static final String GATEWAY_SCOPE = "G";

    private final HostGatewayContext context;
    private final AbstractGatewayModuleHook hook;
    private final String moduleId;
    private final RouteGroup routes = new RouteGroup();
    private HttpServer server;

    public GatewayHost(Path projectDir, Path datasourceSettings) throws Exception {
        Document doc;
        try (InputStream in = GatewayHost.class.getResourceAsStream("/module.xml")) {
            if (in == null) {
                throw new IllegalStateException("module.xml is not on the class path");
            }
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        Element module = doc.getDocumentElement();
        this.moduleId = module.getElementsByTagName("id").item(0).getTextContent().trim();
        String hookClass = null;
        NodeList hooks = module.getElementsByTagName("hook");
        for (int i = 0; i < hooks.getLength(); i++) {
            Element h = (Element) hooks.item(i);
            if (GATEWAY_SCOPE.equals(h.getAttribute("scope"))) {
                hookClass = h.getTextContent().trim();
            }
        }
        if (hookClass == null) {
            throw new IllegalStateException("module.xml names no gateway hook");
        }
        this.context = new HostGatewayContext(projectDir, DatasourceManager.fromSettings(datasourceSettings));
        seedValues(projectDir.resolve("values.txt"));
        this.hook = (AbstractGatewayModuleHook) Class.forName(hookClass).getDeclaredConstructor().newInstance();
        context.getModuleManager().addModule(new GatewayModule(moduleId, hook, ModuleState.ACTIVE));
        // The event-stream module runs beside it, so the hook can register its handler with it.
        context.getModuleManager().addModule(new GatewayModule(EventStreamManager.MODULE_ID,
            EventStreamManager.get(context), ModuleState.ACTIVE));
        LOG.info("Loaded module {} with gateway hook {}", moduleId, hookClass);
    }

    /**
     * Seeds the in-memory tags and OPC items from a plain file in the project folder, when there is
     * one. Each line is {@code tag|<tag path>|<value>} or {@code opc|<server>|<node id>|<value>};
     * a value reads as an integer, a decimal, true/false, or else text. Lines starting with # are
     * skipped.
     */
    private void seedValues(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            String[] p = line.trim().split("\\|");
            if (p.length < 3 || line.trim().startsWith("#")) {
                continue;
            }
            BasicQualifiedValue value = new BasicQualifiedValue(parseValue(p[p.length - 1].trim()));
            if (p[0].equals("tag")) {
                context.getTagManager().setValue(TagPathParser.parse(p[1].trim()), value);
            } else if (p[0].equals("opc") && p.length == 4) {
                context.getOpcManager().setValue(new BasicServerNodeId(p[1].trim(), p[2].trim()), value);
            }
        }
        LOG.info("Seeded tag and OPC values from {}", file);
    }

    private static Object parseValue(String s) {
        if (s.matches("-?\\d+")) {
            return Integer.valueOf(s);
        } else if (s.matches("-?\\d*\\.\\d+([eE]-?\\d+)?")) {
            return Double.valueOf(s);
        } else if (s.equals("true") || s.equals("false")) {
            return Boolean.valueOf(s);
        }
        return s;
    }

    public HostGatewayContext getContext() {
        return context;
    }

    public AbstractGatewayModuleHook getHook() {
        return hook;
    }

    /** Runs the hook's start-up calls, with a licence that refuses, and starts watching the project folder. */
    public void start() {
        hook.setup(context);
        hook.initializeScriptManager(context.getScriptManager());
        hook.mountRouteHandlers(routes);
        hook.startup(new LicenseState());
        context.getProjectManager().startWatching(500);
        LOG.info("Gateway hook started; licence: trial expired, no module licence");
    }

    /**
     * Runs an RPC method of a module's RPC implementation, as a client of the project on that
     * session calls it (a designer in the same JVM calls through here); the session's
     * notifications are what the gateway pushes to that client.
     */
    public Object invokeRpc(String moduleId, String projectName, ClientReqSession session, String method, Object... args)
        throws Exception {
        GatewayModule module = context.getModuleManager().getModule(moduleId);
        if (module == null) {
            throw new IllegalArgumentException("No module " + moduleId);
        }
        return ((AbstractGatewayModuleHook) module.getHook()).getRpcImplementation()
            .orElseThrow(() -> new IllegalStateException("Module " + moduleId + " serves no RPC"))
            .call(projectName, session, method, args);
    }

    /** The path under which the module's routes are served. */
    public String getRoutePrefix() {
        return "/data/" + hook.getMountPathAlias().orElse(moduleId);
    }

    /** Serves the routes on localhost at the port (0 takes a free one); returns the port. */
    public int serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(getRoutePrefix(), this::handle);
        server.start();
        int actual = server.getAddress().getPort();
        LOG.info("Routes served at http://localhost:{}{}/", actual, getRoutePrefix());
        return actual;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(getRoutePrefix().length());
        RouteGroup.Match m = routes.match(path);
        int[] status = {200};
        String[] type = {"text/plain"};
        byte[] body;
        if (m == null) {
            status[0] = 404;
            body = ("No route " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = new HashMap<>(m.params());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    params.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
                }
            }
            type[0] = m.route().type();
            HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
                GatewayHost.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setStatus":
                        case "sendError":
                            status[0] = (Integer) args[0];
                            return null;
                        case "setContentType":
                            type[0] = (String) args[0];
                            return null;
                        case "getStatus":
                            return status[0];
                        case "setHeader":
                        case "addHeader":
                            ex.getResponseHeaders().add((String) args[0], (String) args[1]);
                            return null;
                        case "toString":
                            return "Response";
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
            Object result;
            try {
                result = m.route().handler().handle(new RequestContext(context, params), response);
            } catch (Exception e) {
                LOG.warn("Route {} failed", path, e);
                status[0] = e.getClass().getSimpleName().endsWith("NotFoundException") ? 404 : 500;
                result = e.getMessage();
            }
            body = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type[0]);
        ex.sendResponseHeaders(status[0], body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Stops watching and serving, then calls the hook's shutdown. */
    public void stop() {
        context.getProjectManager().stopWatching();
        if (server != null) {
            server.stop(0);
        }
        hook.shutdown();
        context.shutdown();
        LOG.info("Gateway stopped");
    }

    /**
     * Starts the gateway. Arguments: the project folder, the datasource settings file and the
     * HTTP port.
     */
    public static void main(String[] args) throws Exception {
        Path projectDir = Path.of(args.length > 0 ? args[0] : "gateway/projects/demo");
        Path settings = Path.of(args.length > 1 ? args[1] : "gateway/datasources.properties");
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8088;
        org.apache.log4j.BasicConfigurator.configure();
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
        GatewayHost host = new GatewayHost(projectDir, settings);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            host.stop();
            stopped.countDown();
        }, "gateway-shutdown"));
        host.start();
        host.serve(port);
        LOG.info("Gateway running on project folder {}; stop with Ctrl+C", projectDir.toAbsolutePath());
        stopped.await();
    }
}
