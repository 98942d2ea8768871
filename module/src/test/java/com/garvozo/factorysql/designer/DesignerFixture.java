package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.groups.GroupTests;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.host.InProcessGateway;
import com.garvozo.ignition.gateway.host.GatewayHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * The designer hook started in the stand-in designer window on a project folder, with the gateway
 * host in the same JVM connected to it in-process; and the small Swing helpers the designer tests share.
 */
final class DesignerFixture implements AutoCloseable {
    private final GatewayHost gateway;
    private final boolean ownsGateway;
    private final DesignerHost host;

    private DesignerFixture(Path project, GatewayHost gateway, boolean ownsGateway) throws Exception {
        this.gateway = gateway;
        this.ownsGateway = ownsGateway;
        host = new DesignerHost(project);
        GatewayConnectionManager.getInstance().setGateway(new InProcessGateway(gateway, host.getProject().getName()));
        onEdt(host::start);
    }

    /** Starts a gateway host on the project folder (the datasources of ../gateway) and the designer on it. */
    static DesignerFixture start(Path project) throws Exception {
        prepare();
        Files.createDirectories(project);
        GatewayHost gateway = new GatewayHost(project, Path.of("../gateway/datasources.properties"));
        gateway.start();
        try {
            return new DesignerFixture(project, gateway, true);
        } catch (Exception | Error e) {
            gateway.stop();
            throw e;
        }
    }

    /** Starts the designer on the gateway fixture's project folder; the gateway fixture stays the caller's to close. */
    static DesignerFixture start(GatewayFixture f) throws Exception {
        prepare();
        return new DesignerFixture(f.projectDir(), f.host(), false);
    }

    static void prepare() {
        System.setProperty("designer.quietDialogs", "true");
        // One bundle registry serves both scopes in this JVM, and an earlier gateway's shutdown
        // dropped the "fsql" texts that the designer hook's class registered when it loaded.
        BundleUtil.get().addBundle("fsql", FSQLDesignerModuleHook.class, "fsql_designer");
    }

    DesignerHost host() {
        return host;
    }

    GatewayHost gateway() {
        return gateway;
    }

    @Override
    public void close() throws Exception {
        onEdt(host::stop);
        GatewayConnectionManager.getInstance().setGateway(null);
        if (ownsGateway) {
            gateway.stop();
        }
    }

    /** Writes a group resource at the path (folders and name) in the project folder, as the designer saves it. */
    static void writeGroup(Path project, String path, GroupConfig group) throws Exception {
        XMLSerializer s = new XMLSerializer();
        s.addObject(group);
        Path f = project.resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId()).resolve(path + ".xml");
        Files.createDirectories(f.getParent());
        Files.write(f, s.serializeAndGZip());
    }

    /** A group of the type with an OPC item for each name, into a Float8 column of the name in lower case. */
    static GroupConfig group(String type, String name, String... items) {
        GroupConfig g = new GroupConfig(type, name);
        ItemConfig[] configured = new ItemConfig[items.length];
        for (int i = 0; i < items.length; i++) {
            configured[i] = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
            configured[i].setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, new TagDefinition(items[i], TagType.OPC));
            configured[i].setPropertyValue(CommonItemProperties.TARGET_NAME, items[i].toLowerCase());
            configured[i].setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        }
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, configured);
        return g;
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** Runs on the event thread, then lets what the run queued (bindings, selection events, invokeLater) complete. */
    static void onEdt(ThrowingRunnable r) throws Exception {
        Exception[] err = {null};
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null) {
            throw err[0];
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits up to ten seconds for the condition, which may fail on the way. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        GroupTests.await(10, what, condition);
    }

    /** Waits for a showing window of the type that the test matches, the last one shown where there are more. */
    static <T extends Window> T window(String what, Class<T> type, Predicate<T> which) throws Exception {
        List<T> found = new ArrayList<>();
        Thread.sleep(100); // lets the window that is opening show
        await(what, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && which.test(type.cast(w))) {
                    found.add(type.cast(w));
                }
            }
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    /** The components of the type under the component, in its menus too. */
    static <T> List<T> find(Component c, Class<T> type) {
        List<T> ret = new ArrayList<>();
        if (type.isInstance(c)) {
            ret.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ret.addAll(find(child, type));
            }
        }
        if (c instanceof JMenu) {
            for (Component child : ((JMenu) c).getMenuComponents()) {
                ret.addAll(find(child, type));
            }
        }
        return ret;
    }

    static <T> T first(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = first(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first component of the name under the container, on any tab. */
    static <T extends Component> T named(Component c, String name) {
        if (name.equals(c.getName())) {
            @SuppressWarnings("unchecked") T t = (T) c;
            return t;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = named(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
