package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.host.InProcessGateway;
import com.garvozo.ignition.gateway.host.GatewayHost;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** D1: the designer hook starts in the stand-in designer window, with the gateway in the same JVM, on a project folder. */
class DesignerStartTest {

    private static void writeGroup(Path project, String path, GroupConfig group) throws Exception {
        XMLSerializer s = new XMLSerializer();
        s.addObject(group);
        Path f = project.resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId()).resolve(path + ".xml");
        Files.createDirectories(f.getParent());
        Files.write(f, s.serializeAndGZip());
    }

    private static ItemConfig opcItem(String name) {
        ItemConfig item = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, new TagDefinition(name, TagType.OPC));
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, name.toLowerCase());
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        return item;
    }

    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> ret = new ArrayList<>();
        if (type.isInstance(c)) {
            ret.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ret.addAll(find(child, type));
            }
        }
        return ret;
    }

    private static void onEdt(ThrowingRunnable r) throws Exception {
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
        // let the events queued by the run (invokeLater) complete
        SwingUtilities.invokeAndWait(() -> { });
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void hookStartsAndSelectedGroupShowsItsItems(@TempDir Path tmp) throws Exception {
        System.setProperty("designer.quietDialogs", "true");
        Path project = tmp.resolve("demo");
        GroupConfig line = new GroupConfig("standard", "Line1");
        line.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[]{opcItem("Speed"), opcItem("Temp")});
        writeGroup(project, "Line1", line);
        writeGroup(project, "Area/Tank", new GroupConfig("historical", "Tank"));

        GatewayHost gateway = new GatewayHost(project, Path.of("../gateway/datasources.properties"));
        gateway.start();
        DesignerHost host = new DesignerHost(project);
        GatewayConnectionManager.getInstance().setGateway(new InProcessGateway(gateway, host.getProject().getName()));
        onEdt(host::start);
        try {
            // The hook's root folder sits under the project browser, holding the group and the folder.
            assertEquals(1, host.getBrowserRoot().getChildCount());
            AbstractNavTreeNode root = host.getBrowserRoot().getChildAt(0);
            assertTrue(root instanceof GroupFolderNode);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < root.getChildCount(); i++) {
                names.add(root.getChildAt(i).getName());
            }
            assertEquals(List.of("Area", "Line1"), names);
            AbstractNavTreeNode area = root.getChildAt(0);
            assertEquals("Tank", area.getChildAt(0).getName());
            assertTrue(area.getChildAt(0) instanceof GroupNavTreeNode);

            // The hook's File menu entries were merged into the window's File menu.
            assertTrue(host.getFrame().getJMenuBar().getMenu(0).getItemCount() > 2);

            GroupNavTreeNode node = (GroupNavTreeNode) root.getChildAt(1);
            onEdt(node::select);
            onEdt(() -> { });

            int tab = host.getWorkspaceTabs().getSelectedIndex();
            Component workspace = host.getWorkspaceTabs().getComponentAt(tab);
            List<String> listed = find(workspace, StandardItemDisplayList.class).stream()
                    .flatMap(t -> t.getRows().stream())
                    .map(r -> r.getItem().getName())
                    .collect(Collectors.toList());
            assertEquals(List.of("Speed", "Temp"), listed);
        } finally {
            onEdt(host::stop);
            GatewayConnectionManager.getInstance().setGateway(null);
            gateway.stop();
        }
    }
}
