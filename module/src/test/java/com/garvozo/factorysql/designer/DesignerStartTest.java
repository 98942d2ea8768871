package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.garvozo.factorysql.designer.DesignerFixture.find;
import static com.garvozo.factorysql.designer.DesignerFixture.group;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.designer.DesignerFixture.writeGroup;
import static org.junit.jupiter.api.Assertions.*;

/** The designer hook starts in the stand-in designer window, with the gateway in the same JVM, on a project folder. */
class DesignerStartTest {

    @Test
    void hookStartsAndSelectedGroupShowsItsItems(@TempDir Path tmp) throws Exception {
        Path project = tmp.resolve("demo");
        writeGroup(project, "Line1", group("standard", "Line1", "Speed", "Temp"));
        writeGroup(project, "Area/Tank", new GroupConfig("historical", "Tank"));
        // A group of an unknown type and a file that is no XML: each shows as a node, the others work.
        writeGroup(project, "Odd", new GroupConfig("unknown", "Odd"));
        Files.writeString(project.resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId()).resolve("Broken.xml"), "not xml");

        try (DesignerFixture d = DesignerFixture.start(project)) {
            DesignerHost host = d.host();
            // The hook's root folder sits under the project browser, holding the group and the folder.
            assertEquals(1, host.getBrowserRoot().getChildCount());
            AbstractNavTreeNode root = host.getBrowserRoot().getChildAt(0);
            assertTrue(root instanceof GroupFolderNode);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < root.getChildCount(); i++) {
                names.add(root.getChildAt(i).getName());
            }
            assertEquals(List.of("Area", "Broken", "Line1", "Odd"), names);
            AbstractNavTreeNode area = root.getChildAt(0);
            assertEquals("Tank", area.getChildAt(0).getName());
            assertTrue(area.getChildAt(0) instanceof GroupNavTreeNode);

            // The hook's File menu entries were merged into the window's File menu.
            assertTrue(host.getFrame().getJMenuBar().getMenu(0).getItemCount() > 2);

            GroupNavTreeNode node = (GroupNavTreeNode) root.getChildAt(2);
            onEdt(node::select);
            onEdt(() -> { });

            int tab = host.getWorkspaceTabs().getSelectedIndex();
            Component workspace = host.getWorkspaceTabs().getComponentAt(tab);
            List<String> listed = find(workspace, StandardItemDisplayList.class).stream()
                    .flatMap(t -> t.getRows().stream())
                    .map(r -> r.getItem().getName())
                    .collect(Collectors.toList());
            assertEquals(List.of("Speed", "Temp"), listed);
        }
    }
}
